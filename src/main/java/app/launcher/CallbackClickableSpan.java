/*
 * Makes a ClickableSpan run a callback supplied by the caller when the spanned text is tapped. If
 * the callback is null, the tap does nothing.
 */
package app.launcher;

import android.text.style.ClickableSpan;
import android.view.View;

public class CallbackClickableSpan extends ClickableSpan {

    public interface SpanClickCallback {
        void onClicked();
    }

    private SpanClickCallback callback;

    public CallbackClickableSpan(SpanClickCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        if (callback != null) {
            callback.onClicked();
        }
    }

}
