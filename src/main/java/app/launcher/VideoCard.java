/*
 * A card that lists the videos of one WidgetCategory, titled with the category name and shown
 * without an icon. populateBody looks up the frame's title and icon views, inflates the list
 * layout, then wires a more/less button and fills the list. The button flips the expanded flag and
 * rebuilds the adapter, switching between the first item alone and every item. loadData does
 * nothing.
 */
package app.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.NonScrollListView;

public class VideoCard extends AsyncCard {

    protected ImageView closeButton;
    private View cardView;
    private TextView titleView;
    private ImageView iconView;
    private VideoListAdapter adapter;
    private ListView listView;
    private WidgetCategory source;
    /**
     * True means the list is cut to the first item: refreshList shows one item while this is true
     * and all items once it is false.
     */
    private boolean expanded = true;
    private CardCallback host;

    public VideoCard(CardCallback host, WidgetCategory source) {
        this.host = host;
        this.source = source;
    }

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout view) {
        Logger.v("VideoCard", "===========>>> createView ");
        this.titleView = (TextView) rootLayout.findViewById(R.id.card_title_id);
        // titleView is looked up in rootLayout before the body is inflated, so it comes from the
        // card frame, not from video_card_layout.
        this.cardView = inflater.inflate(R.layout.video_card_layout, view);
        this.listView = (NonScrollListView) cardView.findViewById(R.id.videoList);
        setupIcon();
        setTitle(this.source.getName());
        setupToggle();
        setupList();

    }

    @Override
    protected void loadData() {

    }

    @Override
    public String getTitle() {
        return source.getName();
    }

    protected boolean isExpandable() {
        return true;
    }

    protected void setupToggle() {
        closeButton = (ImageView) rootLayout.findViewById(R.id.close_card_id);
        // Hidden for zero or one item; a null list fails the check and still shows the toggle,
        // while refreshList draws nothing for it.
        if (source.getItems() != null && source.getItems().size() <= 1) {
            closeButton.setVisibility(View.GONE);
        }
        else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageResource(R.drawable.icon_bt_more);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expanded = !expanded;
                    closeButton.setImageResource(expanded ? R.drawable.icon_bt_more : R.drawable.icon_bt_less);
                    refreshList();
                }
            });
        }
    }

    private void setupIcon() {
        this.iconView = (ImageView) rootLayout.findViewById(R.id.card_icon_id);
        iconView.setVisibility(View.GONE);
    }

    private void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        // Titles are shortened to 30 characters through LauncherUtils before display.
        titleView.setText(LauncherUtils.truncateWithEllipsis(title, 30));
    }

    private void setupList() {
        refreshList();
    }

    private void refreshList() {
        if (source.getItems() == null || source.getItems().size() == 0)
            return;

        if (expanded) {
            // subList(0, 1) cannot go out of range because the check above returns on an empty
            // list; a new adapter is built on every toggle.
            adapter = VideoListAdapter.create(activity, source.getItems().subList(0, 1));
        }
        else {
            adapter = VideoListAdapter.create(activity, source.getItems());
        }

        listView.setAdapter(adapter);
    }
}
