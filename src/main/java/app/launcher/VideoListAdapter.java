/*
 * A list adapter that turns widget items into video rows. getView inflates video_item only when no
 * row is offered for reuse, caches its four subviews in a ViewHolder on the tag, and rebinds them
 * from the item on every call. The thumbnail comes from the item's icon or from a decoded file.
 * Each play button gets a PlayClickListener that logs the click and starts a video intent, showing
 * a message dialog if that fails.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import java.util.List;

/**
 * Adapter over widget items that hold video data. The title field is the video id, the class
 * name is the display title, the package name is the duration and the description is a thumbnail
 * file path.
 */
public final class VideoListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<WidgetItem> items;

    private VideoListAdapter(final Context context, List<WidgetItem> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, not copied, and getCount and getItem read it on each
        // call.
        this.items = items;
    }

    public static VideoListAdapter create(final Context context, List<WidgetItem> items) {
        return new VideoListAdapter(context, items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they change whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WidgetItem item = (WidgetItem) getItem(i);
        TextView title;
        ImageView thumb;
        ImageView playButton;
        TextView duration;

        // A null view means there is nothing to recycle, so the row is inflated and its subviews
        // are cached on the tag; recycled rows read them back from the tag instead of searching
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.video_item, viewGroup, false);
            title = (TextView) view.findViewById(R.id.title);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            playButton = (ImageView) view.findViewById(R.id.play_btn);
            duration = (TextView) view.findViewById(R.id.duration);
            view.setTag(new ViewHolder(title, thumb, playButton, duration));
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            title = holder.title;
            thumb = holder.thumb;
            playButton = holder.playButton;
            duration = holder.duration;
        }
        // Bound on every call, so a recycled row plays the video of the item it now shows.
        playButton.setOnClickListener(new PlayClickListener(item.getTitle()));

        VideoIntroDataManager vidm = ComponentFactory.getComponent(VideoIntroDataManager.class);
        // An icon on the item takes priority; otherwise the description path is decoded, and when
        // createFromPath returns null the thumb is left as it was.
        if (item.getIcon() == null) {
            Drawable dr = Drawable.createFromPath(item.getDescription());
            if (dr != null) {
                thumb.setImageDrawable(dr);
            }
        } else {
            thumb.setImageDrawable(item.getIcon());
        }
        title.setText(item.getClassName());
        duration.setText(item.getPackageName());
        return view;
    }

    /**
     * Holder for speeding up the adapter
     */
    static class ViewHolder {
        public TextView title;
        public ImageView thumb;
        public ImageView playButton;
        public TextView duration;

        public ViewHolder(TextView title, ImageView thumb, ImageView playButton, TextView duration) {
            this.title = title;
            this.thumb = thumb;
            this.playButton = playButton;
            this.duration = duration;
        }
    }

    /**
     * The listener when click the play button
     */
    class PlayClickListener implements View.OnClickListener {
        /**
         * Holds the item's title, which is both logged and passed to IntentFactory as the video to
         * open.
         */
        private String videoPath;

        public PlayClickListener(final String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        public void onClick(View view) {
            // tracking
            EventLogger.logEvent(Analytics.ActivityType.HowToVideoActivity, Analytics.ActionType.CLICK_HOW_TO_VIDEO, videoPath);

            // Any exception from building or starting the intent is caught, logged and shown as a
            // message dialog instead of escaping the click.
            try {
                Intent intent = IntentFactory.createVideoIntent(context, videoPath, true, false);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.e("VideoListAdapter", "cannot open the video with the intent");
                UiUtil.showMessageDialog(context, R.string.video_cannot_open);
            }
        }
    }
}
