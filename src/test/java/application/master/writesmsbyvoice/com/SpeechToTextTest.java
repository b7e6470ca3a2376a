/*
 * Robolectric tests that drive Home_Activity's speech screen. Each test builds the activity with
 * start(), clicks views by id, and then checks the text fields, toasts, dialogs and the intents
 * the activity started. Other apps on the phone are simulated by adding activities with intent
 * filters to the shadow package manager through install(), so a test can check behaviour first
 * with no app to take an intent and then with one. Results from those apps are fed back with
 * answer(). Preferences written in a test stay for later start() calls in that test.
 */
package application.master.writesmsbyvoice.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import application.master.writesmsbyvoice.com.Test.Home_Activity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {
    /**
     * Set again before each test from AppTests; the helpers and the preference and clipboard
     * checks all use it.
     */
    private Context context;

    @Before
    public void mountStorage() {
        context = AppTests.context();
        // Save and open need mounted external storage; the save test later switches the state to
        // removed to get the storage_fail toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** An app on the phone that takes the intents the filter matches. */
    private static void install(String name, IntentFilter filter) {
        // For example, install("store", ...) adds the class com.example.store.Main in the package
        // com.example.store.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        // Implicit intents passed to startActivity resolve only to filters that declare
        // CATEGORY_DEFAULT, so without it no installed app would match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is added before its filter. Because addActivityIfNotPresent skips a
        // component that is already there, the contacts test can call install twice with one name
        // and give that component two filters.
        shadowOf(AppTests.context().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(AppTests.context().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A speech recognizer: it answers the language query and takes ACTION_RECOGNIZE_SPEECH. */
    private void installRecognizer() {
        // Answers the ACTION_GET_LANGUAGE_DETAILS broadcast. getResultExtras(true) creates the
        // result bundle if there is none. The two tags become the spinner's en-US and fr-FR
        // entries, which follow the set_default entry.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
                        new ArrayList<>(Arrays.asList("en-US", "fr-FR")));
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
        // With an activity for ACTION_RECOGNIZE_SPEECH present, dictating starts a request for a
        // result instead of showing the install offer.
        install("recognizer", new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
    }

    private static Activity start() {
        // setup() moves the activity through create, start and resume. Idling the main looper then
        // runs work posted during start-up, such as the reply to the language query, before the
        // test reads any views.
        Activity activity = Robolectric.buildActivity(Home_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The id must belong to an EditText, or the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads each adapter item as a String, so the spinner's adapter must hold strings.
     */
    private static String[] options(Spinner spinner) {
        String[] options = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < options.length; i++) {
            options[i] = (String) spinner.getAdapter().getItem(i);
        }
        return options;
    }

    private static void answer(Activity activity, ShadowActivity.IntentForResult request, int result, Intent data) {
        // The recorded request intent is handed back with the result code and data, which reaches
        // the activity's result handling as if the other app had finished.
        shadowOf(activity).receiveResult(request.intent, result, data);
    }

    /** The view made again from the options already had, with no saved view state. */
    private Spinner remakeWithSavedLanguage(Activity activity, int position) {
        // commit() writes synchronously, so onCreateView below already reads the new position.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("stt_language_position", position).commit();
        Fragment speech = ((Home_Activity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        // onCreateView is called with no container and no saved state, so the new spinner's
        // selection can come only from the saved preference. The returned view is not attached to
        // the activity.
        return speech.onCreateView(LayoutInflater.from(activity), null, null).findViewById(R.id.spinner_stt_language);
    }

    @Test
    public void languagesComeFromTheRecognizerOrTheBuiltInList() {
        Spinner builtIn = start().findViewById(R.id.spinner_stt_language);
        // With no recognizer installed, the built-in list has 15 entries, and entry 1 is English
        // (United Kingdom).
        assertEquals(15, builtIn.getAdapter().getCount());
        assertEquals(new Locale("en", "GB").getDisplayName(), builtIn.getAdapter().getItem(1));

        installRecognizer();
        Activity activity = start();
        Spinner languages = activity.findViewById(R.id.spinner_stt_language);
        assertEquals(Arrays.asList(context.getString(R.string.set_default), new Locale("en", "US").getDisplayName(),
                new Locale("fr", "FR").getDisplayName()), Arrays.asList(options(languages)));

        // a saved position is applied unless it is past the end
        assertEquals(2, remakeWithSavedLanguage(activity, 2).getSelectedItemPosition());
        // Three entries give valid positions 0 to 2. Position 2 is kept, and position 3 falls back
        // to 0.
        assertEquals(0, remakeWithSavedLanguage(activity, 3).getSelectedItemPosition());
    }

    @Test
    public void dictationAddsTheResultWithItsCapitalisationAndPrefix() {
        installRecognizer();
        Activity activity = start();
        ((Spinner) activity.findViewById(R.id.spinner_stt_language)).setSelection(2);
        // Position 2 is fr-FR, and the request is expected to carry it as "fr_FR", with an
        // underscore in place of the hyphen.
        click(activity, R.id.button_stt_dictate);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals("fr_FR", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        answer(activity, request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("i think i'm here", "a think I'm here"))));
        assertEquals("I think I'm here", text(activity, R.id.edittext_dictation));

        ((Spinner) activity.findViewById(R.id.spinner_stt_time_date)).setSelection(1);
        // A spinner's selection listener runs from a posted task, so the looper is idled before
        // dictating.
        shadowOf(Looper.getMainLooper()).idle();
        // The floating button starts dictation just as the dictate button does.
        click(activity, R.id.fab_stt);
        request = shadowOf(activity).getNextStartedActivityForResult();
        answer(activity, request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("so i said it"))));
        // With date option 1, the new text is joined to the old text with a space and starts with
        // today's date, written as a two-digit day, a two-digit month and a four-digit year,
        // followed by " - ".
        String today = new SimpleDateFormat("dd.MM.yyyy - ").format(new Date());
        assertEquals("I think I'm here " + today + "so I said it", text(activity, R.id.edittext_dictation));

        // A cancelled result with null data leaves the text as it was.
        answer(activity, request, Activity.RESULT_CANCELED, null);
        assertEquals("I think I'm here " + today + "so I said it", text(activity, R.id.edittext_dictation));
    }

    private static void accept(AlertDialog dialog) {
        // Work that follows the positive button is posted to the main looper, so it is idled
        // before the caller checks toasts or started intents.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutARecognizerDictatingOffersToInstallOne() {
        Activity activity = start();
        click(activity, R.id.button_stt_dictate);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer names the Google Search app.
        assertEquals(context.getString(R.string.recognition_install) + " \"Google Search\"", shadowOf(offer).getMessage());
        accept(offer);
        // With no app for market links, accepting the offer only shows the gplay_direct toast.
        assertEquals(context.getString(R.string.gplay_direct), ShadowToast.getTextOfLatestToast());

        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addDataScheme("market");
        // Once an app takes ACTION_VIEW for the market scheme, accepting the offer opens the
        // Google Search app's details page. The floating button gives the same offer while no
        // recognizer is installed.
        install("store", store);
        click(activity, R.id.fab_stt);
        accept(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("market://details?id=com.google.android.googlequicksearchbox",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void resetCopyAndShareTheText() {
        Activity activity = start();
        type(activity, R.id.edittext_dictation, "Hello there");
        click(activity, R.id.button_stt_clipboard);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(activity, R.id.share_text);
        // Sharing starts a chooser, so the share intent is read from the chooser's EXTRA_INTENT.
        // The text is the app name, a blank line, then "Text is : " and the dictation.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.app_name) + "\n\nText is : Hello there", share.getStringExtra(Intent.EXTRA_TEXT));

        type(activity, R.id.edittext_number, "123");
        type(activity, R.id.edittext_email, "a@example.com");
        click(activity, R.id.button_stt_reset);
        // The joined string is empty only if all three fields were cleared.
        assertEquals("", text(activity, R.id.edittext_dictation) + text(activity, R.id.edittext_number) + text(activity, R.id.edittext_email));
        assertEquals(context.getString(R.string.reset), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The save dialog's view is the EditText for the name; it is filled in and then accepted.
     */
    private static void saveAs(Activity activity, String name) {
        click(activity, R.id.button_stt_save_txt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        accept(dialog);
    }

    private static void openFirstSaved(Activity activity) {
        click(activity, R.id.button_stt_open);
        // The open dialog's view is a ListView of saved files, and clicking position 0 opens the
        // first one.
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        files.performItemClick(null, 0, 0);
    }

    @Test
    public void saveRefusesBlankAndTakenNamesAndOpenLoadsTheFile() throws Exception {
        Activity activity = start();
        click(activity, R.id.button_stt_open);
        // Files go under "Text Speech/Files/" on external storage, each named by the given name
        // plus ".txt".
        File folder = new File(Environment.getExternalStorageDirectory(), "Text Speech/Files/");
        // With no saved files, the toast gives the folder's absolute path with a trailing slash.
        assertEquals(context.getString(R.string.no_saved_dictations) + " " + folder.getAbsolutePath() + "/", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_stt_save_txt);
        // An empty dictation is refused before any name dialog opens.
        assertEquals(context.getString(R.string.empty_dictation), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edittext_dictation, "Buy milk");
        // A name of only spaces is refused.
        saveAs(activity, "  ");
        assertEquals(context.getString(R.string.invalid_filename), ShadowToast.getTextOfLatestToast());
        // Spaces and parentheses are kept in the file name. The content is read back in the
        // default charset.
        saveAs(activity, "plan (v2)");
        assertEquals("Buy milk", new String(Files.readAllBytes(new File(folder, "plan (v2).txt").toPath()), Charset.defaultCharset()));
        type(activity, R.id.edittext_dictation, "Something else");
        // Saving under a name that is already taken shows file_exits and leaves the earlier
        // content in place.
        saveAs(activity, "plan (v2)");
        assertEquals(context.getString(R.string.file_exits), ShadowToast.getTextOfLatestToast());
        assertEquals("Buy milk", new String(Files.readAllBytes(new File(folder, "plan (v2).txt").toPath()), Charset.defaultCharset()));

        openFirstSaved(activity);
        assertEquals("Buy milk", text(activity, R.id.edittext_dictation));
        // Opening the same file again while the field already holds its text shows the file_open
        // toast.
        openFirstSaved(activity);
        assertEquals(context.getString(R.string.file_open), ShadowToast.getTextOfLatestToast());

        // With storage removed, saving fails with storage_fail even though the field holds text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(activity, R.id.button_stt_save_txt);
        assertEquals(context.getString(R.string.storage_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts: data row 1 holds a number, row 2 an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Builds a cursor with the requested columns and one row of one value, so it fits only a
         * one-column projection; MatrixCursor throws if a row's length differs from the column
         * count.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getLastPathSegment().equals("1") ? "+1 555-0100" : "ann @example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsFillTheNumberAndAddressAndDefaultsArePrefilled() throws Exception {
        Activity activity = start();
        click(activity, R.id.button_stt_add_number);
        // Before any picker app is installed, adding a number shows the contacts_error toast.
        assertEquals(context.getString(R.string.contacts_error), ShadowToast.getTextOfLatestToast());

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // One component gets two picker filters: one for phone numbers and one for e-mail
        // addresses.
        install("contacts", new IntentFilter(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE));
        install("contacts", new IntentFilter(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_TYPE));
        click(activity, R.id.button_stt_add_number);
        answer(activity, shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("+15550100", text(activity, R.id.edittext_number));
        click(activity, R.id.button_stt_add_email);
        answer(activity, shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
        assertEquals("ann@example.com", text(activity, R.id.edittext_email));

        // The default buttons store the current number and address. The activity started next is
        // expected to show both.
        click(activity, R.id.button_stt_default_number);
        click(activity, R.id.button_stt_default_email);
        Activity again = start();
        assertEquals("+15550100", text(again, R.id.edittext_number));
        assertEquals("ann@example.com", text(again, R.id.edittext_email));
    }

    @Test
    public void sendBySmsOrEmailOrSayNoAppTakesIt() throws Exception {
        Activity activity = start();
        type(activity, R.id.edittext_dictation, "On my way");
        type(activity, R.id.edittext_number, "5550100");
        type(activity, R.id.edittext_email, "ann@example.com");
        // Neither an SMS app nor a mail app is installed yet, so both sends show an error toast
        // and start no activity.
        click(activity, R.id.button_stt_send_sms);
        assertEquals(context.getString(R.string.sms_error), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_stt_send_email);
        assertEquals(context.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addDataScheme("sms");
        install("messages", sms);
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        install("mail", mail);
        click(activity, R.id.button_stt_send_sms);
        // SMS is sent directly as ACTION_VIEW on an "sms:" URI, with the text in the "sms_body"
        // extra.
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:5550100", message.getDataString());
        assertEquals("On my way", message.getStringExtra("sms_body"));
        click(activity, R.id.button_stt_send_email);
        // E-mail goes through a chooser. The inner intent is a mailto: SENDTO that carries the
        // email_subject string as its subject and the dictation as its text.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ann@example.com", email.getDataString());
        assertEquals(context.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("On my way", email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
