/*
 * Shows AppList entries in a RecyclerView using the exit_list_item row layout, with each row's
 * name, Glide-loaded icon and a tappable card. The constructor's list is kept by reference and
 * read on every bind and every click, so its size and order decide what the rows show. A tap opens
 * the entry's app URL with an ACTION_VIEW intent started from the held context, and shows a toast
 * when nothing can handle it.
 */
package application.master.writesmsbyvoice.com.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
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

public class ExitApplistAdapter extends RecyclerView.Adapter<ExitApplistAdapter.AppListViewHolder> {

    LayoutInflater layoutInflater;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads only
     * the list it is given.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    View view;

    public ExitApplistAdapter(Context context, ArrayList<AppList> arrayList) {
        this.context = context;
        this.appLists = arrayList;
        // The same context supplies the inflater, the title font, the Glide request and the
        // activity launch.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * setClipToOutline exists only from API 21, which is why the method is marked as requiring it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull AppListViewHolder viewHolder, int i) {
        viewHolder.title.setText(appLists.get(i).getAppName());
        // The view is clipped to its outline, which by default comes from its background, so a
        // rounded background trims the icon.
        viewHolder.icon.setClipToOutline(true);
        // The image address is loaded as a bitmap and center-cropped to fill the view, and the
        // launcher icon shows until the load finishes.
        Glide.with(context).asBitmap().load(appLists.get(i).getAppImage()).
                apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).
                into(viewHolder.icon);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false inflates the row against the parent's layout params without attaching it,
        // because RecyclerView attaches rows itself; the view field keeps only the latest row.
        view = layoutInflater.inflate(R.layout.exit_list_item, viewGroup, false);
        return new AppListViewHolder(view);
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout card;

        public AppListViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txtName);
            // Font and selection do not depend on the item, so they are set once per holder
            // instead of on each bind; a TextView must be selected for marquee scrolling.
            title.setTypeface(Globals.setFont(context));
            title.setSelected(true);
            icon = (ImageView) view.findViewById(R.id.ivApp);
            card = (LinearLayout) view.findViewById(R.id.card_view);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition is read at click time, so a recycled holder opens the
                        // entry it currently shows, not the one it was created for.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        // This runs when no installed activity accepts the ACTION_VIEW intent for
                        // the URL.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
