/*
 * Horizontal tab strip that shows a left arrow when scrolled away from the start, and a right
 * arrow while tabs extend past its right edge. setup stores the content and arrow views, and the
 * arrows are recomputed after every layout and scroll change; nothing is updated until setup runs.
 */
package com.calretor.medical.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 横向滚动的标签栏：左边或右边还有看不到的标签时显示那一侧的箭头
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View content;
    private View arrowLeft;
    private View arrowRight;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** content: 放标签的容器；是否还有看不到的标签按本控件自己的宽度算 */
    public void setup(Activity activity, int width, LinearLayout content, ImageView arrowLeft, ImageView arrowRight, RelativeLayout parent) {
        this.content = content;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;
        // Updates at once so the arrows match the current scroll; before the first layout both
        // widths are 0, which hides both arrows.
        updateArrows();
    }

    public void setParams(Activity activity, int width, LinearLayout content, ImageView arrowLeft, ImageView arrowRight, RelativeLayout parent) {
        setup(activity, width, content, arrowLeft, arrowRight, parent);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }

    private void updateArrows() {
        if (content == null) {
            return;
        }
        arrowLeft.setVisibility(getScrollX() > 0 ? VISIBLE : GONE);
        // e.g. a 360-pixel strip over 800 pixels of tabs, scrolled to 200, shows both arrows; at
        // 440 the right arrow goes, since 440 + 360 is not below 800.
        arrowRight.setVisibility(getScrollX() + getWidth() < content.getWidth() ? VISIBLE : GONE);
    }
}
