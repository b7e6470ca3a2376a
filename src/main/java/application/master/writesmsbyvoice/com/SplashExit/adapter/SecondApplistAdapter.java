/*
 * Binds AppList entries into second_splash_list_item rows of a RecyclerView, setting each row's
 * name and loading its icon with Glide. The adapter reads the caller's list by reference for item
 * count, binding and taps. Each card opens its entry's URL through an ACTION_VIEW intent from the
 * held context, with a toast when no app can open it. Unlike the other two adapters, it does not
 * clip the icon to an outline.
 */
package application.master.writesmsbyvoice.com.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class SecondApplistAdapter extends RecyclerView.Adapter<SecondApplistAdapter.AppListViewHolder> {

    LayoutInflater layoutInflater;
    /**
     * The constructor swaps this empty list for the one the caller provides.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    View view;
    /**
     * Filled with the screen width in pixels each time a holder is created.
     */
    private int width;


    public SecondApplistAdapter(Context context, ArrayList<AppList> arrayList) {
        this.context = context;
        this.appLists = arrayList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override

    public int getItemCount() {

        return appLists.size();
    }

    @Override
    public void onBindViewHolder(AppListViewHolder viewHolder, int i) {
        viewHolder.title.setText(appLists.get(i).getAppName());
        // The entry's image address is loaded as a bitmap, center-cropped into the icon view, and
        // the launcher icon stays visible until the load completes.
        Glide.with(context).asBitmap().load(appLists.get(i).getAppImage()).
                apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).
                into(viewHolder.icon);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches rows itself; the view field just holds the most recent row.
        view = layoutInflater.inflate(R.layout.second_splash_list_item, viewGroup, false);
        return new AppListViewHolder(view);
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout card;

        public AppListViewHolder(View view) {
            super(view);
            // The width is read from the context's current display metrics and overwrites the
            // adapter-wide field on each holder.
            width = context.getResources().getDisplayMetrics().widthPixels;
            title = (TextView) view.findViewById(R.id.txtName);
            // These settings are the same for every row, so they are set per holder rather than
            // per bind; selection is needed for a marquee title to scroll.
            title.setTypeface(Globals.setFont(context));
            title.setSelected(true);
            icon = (ImageView) view.findViewById(R.id.imgLogo);
            card = (LinearLayout) view.findViewById(R.id.card_view);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The current adapter position is looked up on each tap, so recycled
                        // holders open the entry they are showing now.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        // This is shown when no activity handles the ACTION_VIEW intent built from
                        // the URL.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
