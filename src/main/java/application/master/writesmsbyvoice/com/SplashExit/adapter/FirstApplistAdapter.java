/*
 * Fills a RecyclerView with AppList entries using the first_splash_list_item row layout, each row
 * showing the app name and a Glide-loaded icon. The list passed in is held by reference, so
 * getItemCount, binding and clicks all reflect its current contents. Tapping a row's card launches
 * an ACTION_VIEW intent for that entry's URL, and a toast appears if no activity can handle it.
 */
package application.master.writesmsbyvoice.com.SplashExit.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.writesmsbyvoice.com.R;
import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class FirstApplistAdapter extends RecyclerView.Adapter<FirstApplistAdapter.AppListViewHolder> {

    LayoutInflater layoutInflater;
    /**
     * The constructor overwrites this initial empty list with the caller's list.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    View view;

    public FirstApplistAdapter(Context context, ArrayList<AppList> arrayList) {
        this.context = context;
        this.appLists = arrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * TargetApi only hides the lint warning for setClipToOutline; the method itself needs API 21
     * wherever it runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(AppListViewHolder viewHolder, int i) {
        viewHolder.title.setText(appLists.get(i).getAppName());
        // Clipping to the outline lets the background's shape, such as rounded corners, bound the
        // drawn icon.
        viewHolder.icon.setClipToOutline(true);
        // The image address is loaded as a bitmap and center-cropped, with the launcher icon shown
        // as a placeholder until Glide delivers the image.
        Glide.with(context).asBitmap().load(appLists.get(i).getAppImage()).
                apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).
                into(viewHolder.icon);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With attachToRoot false, the row takes the parent's layout params but is left for
        // RecyclerView to attach; only the last inflated row stays in the view field.
        view = layoutInflater.inflate(R.layout.first_splash_list_item, viewGroup, false);
        return new AppListViewHolder(view);
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout card;

        public AppListViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txtName);
            // These settings are the same for every item, so they are applied once when the holder
            // is built; selecting the title allows marquee scrolling.
            title.setTypeface(Globals.setFont(context));
            title.setSelected(true);
            // The view IDs here are imgLogo and cvApp, and they must exist in
            // first_splash_list_item or the casts and the listener setup fail.
            icon = (ImageView) view.findViewById(R.id.imgLogo);
            card = (LinearLayout) view.findViewById(R.id.cvApp);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The row's position is resolved when the tap happens, so after recycling
                        // the click still matches the entry on screen.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        // This is reached only when no activity on the device accepts the URL.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
