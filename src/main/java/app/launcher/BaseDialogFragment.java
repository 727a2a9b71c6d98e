package app.launcher;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

/**
 * Dialog fragment in the SDL_Dialog style whose content a subclass describes through a Builder:
 * a title, a body view and an optional positive button, stacked top to bottom.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the SDL_Dialog style is set here; the content comes from onCreateView.
        return new Dialog(getActivity(), R.style.SDL_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new Builder is made on each view creation, so build runs again after recreation and
        // must not rely on earlier state.
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder builder);

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private View view;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Only onCreateView turns the Builder into a view. Parts left null are skipped, so an
         * empty Builder yields an empty layout.
         */
        View create() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
                // Padding is in pixels, not dp, so it looks smaller on dense screens.
                titleView.setPadding(20, 20, 20, 10);
                titleView.setText(title);
                layout.addView(titleView);
            }
            if (view != null) {
                layout.addView(view);
            }
            if (positiveText != null) {
                Button button = new Button(context);
                button.setText(positiveText);
                // The click does not dismiss the dialog by itself; a null listener leaves the
                // button doing nothing.
                button.setOnClickListener(positiveListener);
                layout.addView(button);
            }
            return layout;
        }
    }
}
