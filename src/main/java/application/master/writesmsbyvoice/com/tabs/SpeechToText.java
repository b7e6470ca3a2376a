/*
 * Lets the user dictate text through the platform speech recognizer, build it up in an editable
 * text area with an optional date and time prefix, and then save it to or open it from text files
 * on external storage, copy it to the clipboard, or hand it to SMS, email and share apps. onCreate
 * sends an ordered broadcast asking recognizers for their supported languages.
 * LanguageDetailsChecker's reply fills supportedLanguages and calls setLangSpinner. That call
 * builds the display names and the parallel supportedLocales array, and attaches the click
 * listeners of the two dictate controls. Until that happens, or until a later onCreateView finds
 * stt_language_options already filled, those controls have no click listener. currentOpenFile
 * decides whether a save overwrites the file that is open or prompts for a new name.
 * SharedPreferences keep the default number, the default email and both spinner positions across
 * views.
 */
package application.master.writesmsbyvoice.com.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import application.master.writesmsbyvoice.com.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One onClick and one onItemSelected serve every button and both spinners, so each control is told
 * apart by view id, or by reading both spinners' positions at once.
 */
public class SpeechToText extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null and onButtonPressed does nothing.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Returns true when at least one activity resolves ACTION_RECOGNIZE_SPEECH. An empty list or
     * any exception thrown during the lookup both count as no recognizer.
     */
    private static boolean isSpeechRecognitionActivityPresented(Activity callerActivity) {
        try {
            PackageManager pm = callerActivity.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Canonical path of the file loaded through the Open dialog. While it is non-null, Save
     * overwrites that file without asking. Reset, onCreate and onDetach clear it.
     */
    String currentOpenFile = null;
    /**
     * Latest full text of the dictation field, copied on every change by DictationTextWatcher and
     * read by the share button.
     */
    String dictationText;
    SharedPreferences prefs;
    /**
     * Null until the language reply arrives. It then holds spinner labels that run parallel to
     * supportedLocales, with index 0 as the default-language entry.
     */
    String[] stt_language_options = null;
    /**
     * Indices match the order of the prefix labels built in onCreateView. Index 0 is empty and
     * means no prefix. Each pattern ends in " - ", so dictated words follow a separator; for
     * example, index 1 yields a two-digit day, a two-digit month and a four-digit year joined by
     * dots, then " - ".
     */
    String[] stt_time_date_values = new String[]{"", "dd.MM.yyyy - " , "MM.dd.yyyy - ", "HH.mm - dd.MM.yyyy - ", "HH.mm - MM.dd.yyyy - ", "dd.MM.yyyy - HH.mm - ", "MM.dd.yyyy - HH.mm - "};
    EditText stt_email_edittext, stt_number_edittext, stt_dictation_edittext;
    Button stt_num_add_button, stt_email_add_button, stt_num_default_button, stt_email_default_button, stt_send_sms_button, stt_dictate_button, stt_reset_button, stt_clipboard_button, stt_txt_button, stt_open_button, stt_send_email_button;
    ImageButton stt_dictate_fab;
    Spinner stt_language_spinner, stt_time_date_spinner;
    /**
     * Copied from the time/date spinner by onItemSelected. Save reads it to pick the pattern for
     * the default filename.
     */
    int time_date_position;
    /**
     * Same length and order as stt_language_options. Index 0 is Locale.getDefault(), and the
     * dictate handlers index it by the language spinner position.
     */
    Locale[] supportedLocales;
    /**
     * Raw language codes collected by LanguageDetailsChecker, with "default" as the first entry in
     * both branches.
     */
    List<String> supportedLanguages = new ArrayList<>();
    /**
     * The three request codes let onActivityResult tell apart an email pick, a phone pick and a
     * dictation result.
     */
    static final int PICK_EMAIL_REQUEST = 112;
    static final int PICK_CONTACT_REQUEST = 111;  // The request code
    static final int DICTATE_CHECK_CODE = 113;
    LanguageDetailsChecker checker;
    /**
     * Captured from the dictate FAB the first time a view is created, and put back by
     * FabResetFocusListener.
     */
    ViewGroup.LayoutParams originalParams = null;

    /**
     * Attaches an empty argument bundle; nothing in this class reads it.
     */
    public static SpeechToText newInstance() {
        SpeechToText fragment = new SpeechToText();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public String capitalizeFirstLetter(String original) {
        if (original.length() == 0)
            return original;
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
    /**
     * @param string A string containing a locale
     * @return the locale object with the locale matching the given string.  If the string is null, then
     * the function returns null.
     */
    public Locale getLocaleFromString(String string) {

        if (string == null)
            return null;

        // Hyphens become underscores so that both tag styles parse the same way, e.g. "en-US"
        // becomes "en_US".
        string = string.trim().replace("-", "_");

        if (string.toLowerCase().equals("default"))
            return Locale.getDefault();

        int indexOfFirstUnderscore = string.indexOf('_');

        // With no separator the whole string is the language, e.g. "ar" gives a Locale with an
        // empty country.
        if (indexOfFirstUnderscore == -1)
            return new Locale(string, "");

        String language = string.substring(0, indexOfFirstUnderscore);

        int indexOfSecondUnderscore = string.indexOf('_', indexOfFirstUnderscore + 1);

        // With exactly one underscore the parts are language and country, e.g. "pt_PT". Anything
        // after a second underscore becomes the variant.
        if (indexOfSecondUnderscore == -1) {
            String country = string.substring(indexOfFirstUnderscore + 1);
            return new Locale(language, country);
        } else {
            String country = string.substring(indexOfFirstUnderscore + 1, indexOfSecondUnderscore);
            String variant = string.substring(indexOfSecondUnderscore + 1);
            return new Locale(language, country, variant);
        }
    }
    /**
     * True only for the MEDIA_MOUNTED state. A read-only mount or removed media returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and unknown request codes fall through with no effect.
        switch (requestCode) {
            case PICK_CONTACT_REQUEST: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Queries the picked contact URI for the phone number column only.
                    Cursor cursor = getActivity().getContentResolver()
                            .query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                    null, null, null);
                    // Stays empty when the cursor is null or has no rows, so the number field is
                    // then cleared.
                    String phoneNumber = "";
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // Spaces and hyphens are removed, e.g. "12 34-56" becomes "123456".
                        phoneNumber = cursor.getString(column).replace(" ", "").replace("-","");
                    }
                    if (cursor != null) cursor.close();
                    stt_number_edittext.setText(phoneNumber);
                }
            }
            break;
            case PICK_EMAIL_REQUEST: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Cursor cursor = getActivity().getContentResolver()
                            .query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                                    null, null, null);
                    String email = "";
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                        // Only spaces are stripped from the address.
                        email = cursor.getString(column).replace(" ", "");
                    }
                    if (cursor != null) cursor.close();
                    stt_email_edittext.setText(email);
                }
            }
            break;
            // Recognizer results come back best guess first, and only element 0 is used. timeDate,
            // from the selected prefix pattern, goes in front of the dictated words.
            case DICTATE_CHECK_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String timeDate;
                    // Position 0 means no prefix. Any other position formats the current time with
                    // the pattern at the same index in stt_time_date_values.
                    if(stt_time_date_spinner.getSelectedItemPosition() != 0){
                        final SimpleDateFormat sm = new SimpleDateFormat(stt_time_date_values[stt_time_date_spinner.getSelectedItemPosition()]);
                        timeDate = sm.format(new Date());
                    } else {
                        timeDate = "";
                    }

                    String current = null;
                    String outputString = null;
                    ArrayList<String> suggestedWords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    current = suggestedWords.get(0); //best guess
                    String lastText = stt_dictation_edittext.getText().toString();

                    if (lastText.trim().matches("")) {
                        String tempText = current.replace(" i ", " I ").replace("i'", "I'");
                        String tmpOut = capitalizeFirstLetter(tempText);
                        outputString = timeDate + tmpOut;
                    } else {
                        // When the field has text, the new words are appended after a space, with
                        // the prefix between old and new text. The " i " replacement runs on the
                        // joined string, so earlier text is affected too. The first letter is not
                        // capitalized here.
                        String FormatText = current.replace("i'", "I'");
                        outputString = (lastText + " " + timeDate + FormatText).replace(" i ", " I ");
                    }
                    stt_dictation_edittext.setText(outputString);
                    // The cursor is moved to the end so that typing continues after the inserted
                    // text.
                    int pos = stt_dictation_edittext.length();

                    Selection.setSelection(stt_dictation_edittext.getText(), pos);
                }
            }
            break;
        }
    }

    /**
     * A ClassCastException is swallowed, so a host without the interface simply leaves mListener
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button wired in onCreateView and setLangSpinner is dispatched here by view id.
        switch (view.getId()) {
            case R.id.fab_stt:
                if (SpeechToText.isSpeechRecognitionActivityPresented(getActivity())) {
                    // The locale's toString form, e.g. "en_US", is sent as both language and
                    // language preference. Silence limits of 5 and 10 seconds end the capture. The
                    // result returns through DICTATE_CHECK_CODE.
                    String language = supportedLocales[stt_language_spinner.getSelectedItemPosition()].toString();
                    Intent intent = new Intent();
                    intent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
                    intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
                    intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000L);
                    intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000L);
                    startActivityForResult(intent, DICTATE_CHECK_CODE);
                } else {
                    String updateMessage;
                    // Both the install message and the store target depend on whether the API
                    // level is below JELLY_BEAN.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        updateMessage = getString(R.string.recognition_install) + " " + "\"Google Voice Search\"";
                    else
                        updateMessage = getString(R.string.recognition_install) + " " + "\"Google Search\"";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(updateMessage)
                            .setTitle(getString(R.string.voice_install))
                            .setPositiveButton(getString(R.string.install), new FallbackInstallListener())
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
                break;
            case R.id.button_stt_reset:
                // Clearing currentOpenFile makes the next Save prompt for a new filename. The
                // saved default number and email in prefs are left untouched.
                currentOpenFile = null;
                stt_dictation_edittext.setText("");
                stt_number_edittext.setText("");
                stt_email_edittext.setText("");
                Toast.makeText(getActivity(), getString(R.string.reset), Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_stt_clipboard:
                // Below HONEYCOMB the older text ClipboardManager is used. Later versions store a
                // labelled plain-text ClipData.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(stt_dictation_edittext.getText());
                } else {
                    android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("dictated text", stt_dictation_edittext.getText());
                    clipboardManager.setPrimaryClip(clip);
                }
                Toast.makeText(getActivity(), getString(R.string.clipboard_confirm), Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_stt_open: {
                // The same folder that the Save dialog writes into.
                final String filePathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Speech/Files/";
                final File file = new File(filePathStr);
                final File[] files = file.listFiles();
                // listFiles returns null when the folder does not exist or cannot be read, and the
                // user is then shown the path.
                if (files != null) {
                    String[] filenames = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        filenames[i] = files[i].getName();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.select_dictation));
                    ListView modeList = new ListView(getActivity());
                    ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, filenames);
                    modeList.setAdapter(modeAdapter);
                    builder.setView(modeList);
                    // An empty folder shows a toast and leaves the switch before any dialog is
                    // created.
                    if (modeList.getAdapter().getCount() == 0){
                        Toast.makeText(getActivity(), "Empty log", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    final Dialog dialog = builder.create();
                    dialog.show();
                    // The listener is attached after the dialog is shown. Positions index the
                    // captured files array, which is in the same order as filenames.
                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            try {
                                // Picking the file that is already open only shows a notice. Any
                                // other file replaces the field's text and becomes
                                // currentOpenFile.
                                if (currentOpenFile == null || !files[position].getCanonicalPath().equals(currentOpenFile)) {
                                    FileInputStream stream = new FileInputStream(files[position]);
                                    String text = null;
                                    // The buffer is sized from available(), and the bytes are
                                    // decoded with the platform default charset.
                                    int size = stream.available();
                                    byte[] buffer = new byte[size];
                                    stream.read(buffer);
                                    text = new String(buffer);
                                    stream.close();
                                    stt_dictation_edittext.setText("");
                                    stt_dictation_edittext.setText(text);
                                    currentOpenFile = files[position].getCanonicalPath();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.file_open), Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                // Any IOException from reading or from resolving the canonical
                                // path is shown in a toast with its text.
                                Toast.makeText(getActivity(), getString(R.string.file_open_fail) + " " + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_saved_dictations) + " " + filePathStr, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            case R.id.button_stt_save_txt:
                // Save checks in order: empty text, storage not mounted, no open file (prompt for
                // a name), otherwise overwrite currentOpenFile.
                try {
                    // Shows the selected prefix pattern. Position 0 shows an empty toast.
                    Toast.makeText(getActivity(), ""+stt_time_date_values[time_date_position], Toast.LENGTH_SHORT).show();

                    if (stt_dictation_edittext.getText().toString().trim().matches("")) {
                        Toast.makeText(getActivity(), getString(R.string.empty_dictation), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!isExternalStorageWritable()) {
                        Toast.makeText(getActivity(), getString(R.string.storage_fail), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (currentOpenFile == null) {
                        final EditText edittext= new EditText(getActivity());
                        // The suggested name is the current time in the selected pattern, or in
                        // the dd.MM.yyyy pattern when no prefix is chosen. The trailing " - " is
                        // cut to " -" by the later trim, so the file is named like "<date> -.txt".
                        if(time_date_position == 0){
                            final SimpleDateFormat sm = new SimpleDateFormat(stt_time_date_values[1]);
                            edittext.setText(sm.format(new Date()));
                        }else{
                            final SimpleDateFormat sm = new SimpleDateFormat(stt_time_date_values[time_date_position]);
                            edittext.setText(sm.format(new Date()));
                        }
                        // The whole suggested name is preselected so that typing replaces it.
                        edittext.selectAll();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.save_dictation))
                                .setMessage(getString(R.string.enter_filename))
                                .setView(edittext)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String filename = edittext.getText().toString().trim();
                                        // A name that is empty after trimming is rejected and
                                        // nothing is written.
                                        if (filename.matches("")) {
                                            Toast.makeText(getActivity(), getString(R.string.invalid_filename), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        filename = filename + ".txt";
                                        String filePathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text Speech/Files/";
                                        try {
                                            File txtFile = new File(filePathStr, filename);
                                            // An existing file of the same name is never
                                            // overwritten from this dialog. The user is told, and
                                            // the dialog callback ends.
                                            if (txtFile.exists()) {
                                                Toast.makeText(getActivity(), getString(R.string.file_exits), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Creates the folder on first use. Opening with append
                                            // set to false truncates the target.
                                            txtFile.getParentFile().mkdirs();
                                            OutputStreamWriter outwriter = new OutputStreamWriter(new FileOutputStream(txtFile, false));
                                            outwriter.write(stt_dictation_edittext.getText().toString());
                                            outwriter.close();
                                            currentOpenFile = filePathStr + filename;
                                            Toast.makeText(getActivity(), getString(R.string.file_success) + " " + filePathStr + filename, Toast.LENGTH_SHORT).show();
                                            currentOpenFile = null;
                                        } catch (IOException e) {
                                            Toast.makeText(getActivity(), getString(R.string.file_fail) + " " + filePathStr + filename, Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new SpeechToText.CancelSaveListener())
                                .show();
                        // Leaves the switch at once; the write happens only later, in the dialog's
                        // OK callback.
                        break;
                    }
                    // Overwrite path: the currently open file is rewritten in full with the
                    // field's text.
                    File txtFile = new File(currentOpenFile);
                    txtFile.getParentFile().mkdirs();
                    OutputStreamWriter outwriter = new OutputStreamWriter(new FileOutputStream(txtFile, false));
                    outwriter.write(stt_dictation_edittext.getText().toString());
                    outwriter.close();
                    Toast.makeText(getActivity(), getString(R.string.file_changes_success) + " " + currentOpenFile, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getActivity(), getString(R.string.file_fail) + " " + currentOpenFile, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.button_stt_add_number:
                // The picker is restricted to the phone content type, and its activity is resolved
                // first so that a missing contacts app shows a toast instead of failing.
                Intent numIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                numIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                if (numIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(numIntent, PICK_CONTACT_REQUEST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.contacts_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_stt_default_number:
                // Stored under "default_number" with a synchronous commit. onCreateView reads it
                // back into the field the next time a view is created.
                prefs.edit().putString("default_number", stt_number_edittext.getText().toString()).commit();
                Toast.makeText(getActivity(), getString(R.string.default_num), Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_stt_add_email:
                // Same flow as the number picker, but with the email content type and
                // PICK_EMAIL_REQUEST.
                Intent emailIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                emailIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(emailIntent, PICK_EMAIL_REQUEST);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.contacts_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_stt_default_email:
                // Stored under "default_email" and restored by onCreateView.
                prefs.edit().putString("default_email", stt_email_edittext.getText().toString()).commit();
                Toast.makeText(getActivity(), getString(R.string.default_email), Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_stt_send_sms:
                String smsNumber = stt_number_edittext.getText().toString();
                // The number goes in the sms: URI and the text in the "sms_body" extra. An empty
                // number gives a bare "sms:" URI.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + smsNumber));
                smsIntent.putExtra("sms_body", stt_dictation_edittext.getText().toString());
                if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(smsIntent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sms_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_stt_send_email:
                String emailAddress = stt_email_edittext.getText().toString();
                // SENDTO with a mailto: URI addresses the message. A chooser is shown only after
                // some activity has resolved the intent.
                Intent emailAppIntent  = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
                emailAppIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                emailAppIntent.putExtra(Intent.EXTRA_TEXT, stt_dictation_edittext.getText().toString());
                if (emailAppIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(emailAppIntent, getString(R.string.email_share)));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_stt_dictate:
                // Same launch as the FAB case. The only difference is the listener used for the
                // install button.
                if (SpeechToText.isSpeechRecognitionActivityPresented(getActivity())) {
                    String language = supportedLocales[stt_language_spinner.getSelectedItemPosition()].toString();
                    Intent intent = new Intent();
                    intent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
                    intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
                    intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000L);
                    intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000L);
                    startActivityForResult(intent, DICTATE_CHECK_CODE);
                } else {
                    String updateMessage;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        updateMessage = getString(R.string.recognition_install) + " " + "\"Google Voice Search\"";
                    else
                        updateMessage = getString(R.string.recognition_install) + " " + "\"Google Search\"";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(updateMessage)
                            .setTitle(getString(R.string.voice_install))
                            .setPositiveButton(getString(R.string.install), new SpeechToText.DictateInstallListener())
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentOpenFile = null;
        // Every key this class persists lives in this private "preferences" file.
        prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        setRetainInstance(true);
        //asks the speech recognizer for the languages it supports
        if (stt_language_options == null) {
            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            checker = new LanguageDetailsChecker();
            getActivity().sendOrderedBroadcast(detailsIntent, null, checker, null, Activity.RESULT_OK, null, null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_speech_to_text, container, false);
        this.stt_dictate_fab = (ImageButton) view.findViewById(R.id.fab_stt);
        Button share_text = (Button) view.findViewById(R.id.share_text);
        // Shares the app name plus dictationText as plain text through a chooser.
        share_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dictationText holds the latest text copied by DictationTextWatcher. Before any
                // text change it is null, and it is then printed as "null".
                String message = getActivity().getString(R.string.app_name)+"\n\nText is : "+dictationText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Application name");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share Using..."));
            }
        });
        this.stt_dictate_button = (Button) view.findViewById(R.id.button_stt_dictate);
        this.stt_dictate_button.setVisibility(View.VISIBLE);
        this.stt_reset_button = (Button) view.findViewById(R.id.button_stt_reset);
        stt_reset_button.setOnClickListener(this);
        this.stt_clipboard_button = (Button) view.findViewById(R.id.button_stt_clipboard);
        stt_clipboard_button.setOnClickListener(this);
        this.stt_txt_button = (Button) view.findViewById(R.id.button_stt_save_txt);
        stt_txt_button.setOnClickListener(this);
        this.stt_open_button = (Button) view.findViewById(R.id.button_stt_open);
        stt_open_button.setOnClickListener(this);
        this.stt_num_add_button = (Button) view.findViewById(R.id.button_stt_add_number);
        stt_num_add_button.setOnClickListener(this);
        this.stt_num_default_button = (Button) view.findViewById(R.id.button_stt_default_number);
        stt_num_default_button.setOnClickListener(this);
        this.stt_email_add_button = (Button) view.findViewById(R.id.button_stt_add_email);
        stt_email_add_button.setOnClickListener(this);
        this.stt_email_default_button = (Button) view.findViewById(R.id.button_stt_default_email);
        stt_email_default_button.setOnClickListener(this);
        this.stt_send_sms_button = (Button) view.findViewById(R.id.button_stt_send_sms);
        stt_send_sms_button.setOnClickListener(this);
        this.stt_send_email_button = (Button) view.findViewById(R.id.button_stt_send_email);
        stt_send_email_button.setOnClickListener(this);

        this.stt_dictation_edittext = (EditText) view.findViewById(R.id.edittext_dictation);
        // Keeps dictationText in step with the field.
        stt_dictation_edittext.addTextChangedListener(new DictationTextWatcher());
        this.stt_number_edittext = (EditText) view.findViewById(R.id.edittext_number);
        // The defaults saved by the default-number and default-email buttons are loaded each time
        // a view is created.
        stt_number_edittext.setText(prefs.getString("default_number", ""));
        this.stt_email_edittext = (EditText) view.findViewById(R.id.edittext_email);
        stt_email_edittext.setText(prefs.getString("default_email", ""));
        // Only the first view's params are kept. Later views reuse that captured object when focus
        // changes.
        if (originalParams == null)
            originalParams = stt_dictate_fab.getLayoutParams();
        // Any focus change on the email field puts back the FAB's original layout params.
        stt_email_edittext.setOnFocusChangeListener(new SpeechToText.FabResetFocusListener());

        // The label order must match stt_time_date_values, because spinner positions index that
        // array directly.
        final String no_pre = getString(R.string.prefix) + ": " + getString(R.string.none);
        final String dmy_pre = getString(R.string.prefix) + ": DD/MM/YYYY";
        final String mdy_pre = getString(R.string.prefix) + ": MM/DD/YYYY";
        final String hmdmy_pre = getString(R.string.prefix) + ": HH:MM DD/MM/YYYY";
        final String hmmdy_pre = getString(R.string.prefix) + ": HH:MM MM/DD/YYYY";
        final String dmyhm_pre = getString(R.string.prefix) + ": DD/MM/YYYY HH:MM";
        final String mdyhm_pre = getString(R.string.prefix) + ": MM/DD/YYYY HH:MM";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, new String[]{no_pre, dmy_pre, mdy_pre, hmdmy_pre, hmmdy_pre, dmyhm_pre, mdyhm_pre});
        this.stt_time_date_spinner = (Spinner) view.findViewById(R.id.spinner_stt_time_date);
        this.stt_time_date_spinner.setAdapter(adapter);

        this.stt_language_spinner = (Spinner) view.findViewById(R.id.spinner_stt_language);
        // When the language reply came earlier, as with a retained instance that creates a new
        // view, the spinner and the dictate listeners are wired here. On a first creation this is
        // left to setLangSpinner.
        if (stt_language_options != null) {
            ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stt_language_options);
            stt_language_spinner.setAdapter(langAdapter);
            stt_language_spinner.setOnItemSelectedListener(this);
            int spinner_pos = prefs.getInt("stt_language_position", 0);
            // A stored position is skipped when it is not below the current option count.
            if (spinner_pos < stt_language_options.length){
            stt_language_spinner.setSelection(spinner_pos);
            }
            this.stt_time_date_spinner.setOnItemSelectedListener(this);
            this.stt_dictate_fab.setOnClickListener(this);
            this.stt_dictate_button.setOnClickListener(this);
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing currentOpenFile here means a reattached fragment starts with no open file.
        mListener = null;
        currentOpenFile = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners' positions are read and saved whichever spinner fired, each with its own
        // synchronous commit.
        this.time_date_position = stt_time_date_spinner.getSelectedItemPosition();
        int lang_position = stt_language_spinner.getSelectedItemPosition();
        prefs.edit().putInt("stt_time_date_position", time_date_position).commit();
        prefs.edit().putInt("stt_language_position", lang_position).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so checker is registered only while the fragment is resumed.
        getActivity().unregisterReceiver(checker);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers checker for ACTION_GET_LANGUAGE_DETAILS while the fragment is resumed.
        getActivity().registerReceiver(checker, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
    }

    /**
     * A value of 1 hides the FAB with GONE; any other value shows it.
     */
    public void setFABVisibility(int Visibility) {
        int v;
        if (Visibility == 1)
            v = View.GONE;
        else
            v = View.VISIBLE;
        this.stt_dictate_fab.setVisibility(v);
    }
    /**
     * Turns the raw codes into spinner labels and a parallel Locale array, restores both spinners,
     * and attaches the dictate listeners.
     */
    public void setLangSpinner() {
        //convert the response into String[] and store into stt_language_options
        this.stt_language_options = this.supportedLanguages.toArray(new String[this.supportedLanguages.size()]);
        //then proceed to fill the spinner with language options
        List<Locale> localesList = new ArrayList<Locale>();
        //add the default locale to localesList
        localesList.add(Locale.getDefault());
        // Entry 0 gets the localized default label only while the fragment is attached; otherwise
        // it keeps the raw code "default".
        if (isAdded())
            this.stt_language_options[0] = getString(R.string.set_default);
        // Starts at 1 because index 0 is already the default locale. Each code is parsed and shown
        // by its display name, e.g. "fr_FR" becomes that locale's name in the device language.
        for (int i = 1; i < this.stt_language_options.length; i++) {
            Locale thisLocale = getLocaleFromString(this.stt_language_options[i]);
            localesList.add(thisLocale);
            this.stt_language_options[i] = thisLocale.getDisplayName();
        }
        this.supportedLocales = localesList.toArray(new Locale[localesList.size()]);
        stt_language_spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, stt_language_options));
        stt_language_spinner.setOnItemSelectedListener(this);
        int spinner_pos = prefs.getInt("stt_language_position", 0);
        if (spinner_pos < this.stt_language_options.length){
            stt_language_spinner.setSelection(spinner_pos);
        }
        stt_time_date_spinner.setOnItemSelectedListener(this);
        // The time/date spinner is restored here, alongside the language spinner.
        stt_time_date_spinner.setSelection(prefs.getInt("stt_time_date_position", 0));
        stt_dictate_fab.setOnClickListener(this);
        stt_dictate_button.setOnClickListener(this);
    }
    /**
     * Implemented by a host activity to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Receives the ordered-broadcast reply that lists recognizer languages.
     */
    public class LanguageDetailsChecker extends BroadcastReceiver {
        private static final String TAG = "LanguageDetailsChecker";


        @Override
        public void onReceive(Context context, Intent intent) {

            // Passing true returns an empty bundle instead of null when no extras were set.
            Bundle results = getResultExtras(true);

            // With a reported list, "default" goes first and the recognizer's codes follow.
            // Without one, a fixed built-in list is used instead.
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                supportedLanguages.add("default");
                supportedLanguages.addAll(results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES));
            } else {
                supportedLanguages.addAll(Arrays.asList(new String[]{"default", "en_GB", "en_US", "es_ES", "fr_FR",
                        "it_IT", "nl_NL", "pl_PL", "pt_PT", "ro_RO", "ru_RU" ,"ar","hi_IN","zh_CN","ja_JP"}));
            }
            setLangSpinner();
        }
    }
    /**
     * Does nothing; the dialog dismisses itself when the button is pressed.
     */
    class CancelSaveListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Opens the store listing of the recognizer app for the current API level, with flags that
     * keep the listing out of the back stack. A toast appears if no activity can open the store
     * URI.
     */
    class FallbackInstallListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent installIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
            else
                installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            if (installIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(installIntent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.gplay_direct), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Behaves exactly like FallbackInstallListener; it serves the dictate button, and the other
     * serves the FAB.
     */
    class DictateInstallListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent installIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
            else
                installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            if (installIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(installIntent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.gplay_direct), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Runs on both gaining and losing focus.
     */
    class FabResetFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            stt_dictate_fab.setLayoutParams(originalParams);
        }
    }
    /**
     * Only onTextChanged acts; it copies the whole new text into dictationText.
     */
    class DictationTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dictationText = s.toString();
        }
    }

}
