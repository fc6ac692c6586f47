/*
 * Draws through the product of two matrices. baseMatrix fits the drawable into the view, centred,
 * and is recomputed on every update, while suppMatrix holds the user's zoom and pan. Touches go to
 * a ScaleGestureDetector and a GestureDetector whose callbacks change suppMatrix and then call
 * update, which clamps the position with fit and applies the product through setImageMatrix.
 * Scales are read from suppMatrix alone, so 1 means the fitted size.
 */
package com.calretor.medical.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中完整显示（比例1），双指缩放、拖动，双击在mid、max、min三档间切换，单击回调。
 * 比例都相对于完整显示时的大小；图片比控件小时居中，比控件大时不留空边。
 */
public class PhotoView extends ImageView {

    // the picture fitted into the view, and the user's zoom and pan on top of it
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch objects reused by getDisplayRect and update. getDisplayRect returns displayRect
     * itself, so callers read it before the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Double-tap cycling relies on min < mid < max.
     */
    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private PhotoViewAttacher.OnSingleTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the result stays within minScale..maxScale. At scale 2.8 with
                // max 3, a factor of 1.2 becomes 3/2.8 ≈ 1.071.
                float factor = Math.max(minScale / scale, Math.min(detector.getScaleFactor(), maxScale / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Skipped during a pinch so the two gestures don't both move the picture. Without
                // a drawable there is nothing to map.
                if (scaleDetector.isInProgress() || getDrawable() == null) {
                    return false;
                }
                // GestureDetector reports distances as previous minus current position, hence the
                // negation.
                suppMatrix.postTranslate(-dx, -dy);
                update();
                // at its left or right edge a sideways drag goes back to the parent (a pager turns the page)
                RectF rect = getDisplayRect();
                // dx < 0 means the finger moves right, so the left edge is checked, and dx > 0
                // checks the right edge. update has already clamped the rect, so at an edge it
                // sits exactly on the view bound.
                if (Math.abs(dx) > Math.abs(dy) && (dx < 0 ? rect.left >= 0 : rect.right <= getWidth())) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // With the defaults, scale 1 goes to 1.75, 1.75 goes to 3, and 3 or more goes back
                // to 1.
                float target = scale < midScale ? midScale : scale < maxScale ? maxScale : minScale;
                // postScale multiplies the current scale, so target/scale lands exactly on target
                // around the tap point. update then centres the picture or closes gaps.
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                update();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap();
                }
                return true;
            }
        });
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Zooms to scale around the focal point (view coordinates); kept when the picture is set afterwards.
     */
    public void setScale(float scale, float focalX, float focalY) {
        // Replaces the whole user matrix, dropping any earlier pan. The value is not clamped to
        // min/max.
        suppMatrix.setScale(scale, scale, focalX, focalY);
        update();
    }

    public void setOnSingleTapConfirmed(PhotoViewAttacher.OnSingleTapListener listener) {
        tapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets its drawable before this class's fields exist
        if (suppMatrix != null) {
            update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // baseMatrix depends on the view size, so the fit is redone whenever the size changes.
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a parent such as a pager from taking the gesture; onScroll hands it back at an
            // edge.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to the detectors.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only uniform scaling is applied, so the x scale stands for both axes. Translation does
        // not affect it.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // The drawable's intrinsic bounds, mapped through the base and then the user matrix, give
        // its on-screen rect in view coordinates.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Fits the picture into the view, keeps it on screen, and shows base and user matrix together.
     */
    private void update() {
        Drawable d = getDrawable();
        // Needs a drawable with a known size and a laid-out view. A drawable without intrinsic
        // size reports -1. onSizeChanged and setImageDrawable call this again later.
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        RectF rect = getDisplayRect();
        // The correction is folded into suppMatrix, so it stays part of the user's pan.
        suppMatrix.postTranslate(fit(rect.left, rect.right, getWidth()), fit(rect.top, rect.bottom, getHeight()));
        // Rebuilt because getDisplayRect filled drawMatrix before suppMatrix was shifted.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    // the shift that centres a side smaller than the view, or closes a gap at an edge of a larger one
    private static float fit(float start, float end, int size) {
        if (end - start <= size) {
            // Centres a side that fits. A picture spanning 50..350 in a 500-pixel view gives
            // (500-300)/2-50 = 50, which moves it to 100..400.
            return (size - (end - start)) / 2 - start;
        }
        // For a larger side, 20..820 in a 500 view gives -20, pulling the left edge to 0.
        // -400..300 gives 200, pushing the right edge to 500. -100..600 needs no shift.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
