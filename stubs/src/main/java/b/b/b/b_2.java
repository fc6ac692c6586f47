// Stands in for an unknown library's tip popup (obfuscated b.b.b.b): a short-lived text bubble beside an
// anchor view, built on PopupWindow. The text goes into the layout's android.R.id.message TextView.
package b.b.b;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class b_2 {
    private final Activity activity;
    private int text;
    private int duration;
    private int layout;
    private PopupWindow popup;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** Text resource, applied when shown. */
    public b_2 h(int textRes) {
        text = textRes;
        return this;
    }

    /** How long it shows, in milliseconds. */
    public b_2 i(int millis) {
        duration = millis;
        return this;
    }

    /** Content layout. */
    public b_2 l(int layoutRes) {
        layout = layoutRes;
        return this;
    }

    /** Whether it is showing. */
    public boolean c() {
        return popup != null && popup.isShowing();
    }

    /**
     * Shows it centred above the anchor for Gravity.TOP, else below it; x and y then move it right and down.
     * It goes away after the duration.
     */
    public void p(View anchor, int gravity, int x, int y) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow shown = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int left = at[0] + (anchor.getWidth() - view.getMeasuredWidth()) / 2 + x;
        int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                ? at[1] - view.getMeasuredHeight() + y : at[1] + anchor.getHeight() + y;
        shown.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
        popup = shown;
        anchor.postDelayed(() -> {
            if (shown.isShowing() && !activity.isDestroyed()) {
                shown.dismiss();
            }
        }, duration);
    }
}
