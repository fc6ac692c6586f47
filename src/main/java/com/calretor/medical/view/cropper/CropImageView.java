/*
 * Square crop view. setImageDrawable records a target size within the given bounds, layoutImage
 * fits the picture into the view and centres a frame on it, and touches move or resize the frame
 * inside the picture. getCropImage redraws the drawable at the target size and cuts out the square
 * under the frame. layoutImage needs both a drawable and a measured view, so it runs from
 * setImageDrawable and from onSizeChanged, and whichever comes last does the work.
 */
package com.calretor.medical.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪图片：图片居中完整显示，上面一个正方形裁剪框，拖动框内移动、拖动右下角缩放；
 * getCropImage()返回框内的图片。
 */
public class CropImageView extends View {

    private Drawable drawable;
    /**
     * Target size in pixels: the source shrunk to fit the bounds passed to setImageDrawable; crops
     * come out at this scale.
     */
    private int imageWidth, imageHeight;
    // where the picture is drawn, and the crop frame, in view coordinates
    private final Rect imageRect = new Rect();
    private final RectF cropRect = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * Previous touch point; moves are measured as deltas from it.
     */
    private float lastX, lastY;
    /**
     * Decided once on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean resizing;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black that shades the picture outside the frame.
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    /**
     * Shows the drawable at most maxWidth x maxHeight pixels (aspect kept); the crop is taken at that size, in a
     * bitmap's own pixels (not its size scaled by density).
     */
    public void setImageDrawable(Drawable drawable, int maxWidth, int maxHeight) {
        this.drawable = drawable;
        int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        if (drawable instanceof BitmapDrawable) {
            width = ((BitmapDrawable) drawable).getBitmap().getWidth();
            height = ((BitmapDrawable) drawable).getBitmap().getHeight();
        }
        // Never enlarges; e.g. a 3000x2000 bitmap with 1000x1000 bounds gives min(1, 0.333, 0.5) =
        // 0.333 and a 1000x667 target.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        imageWidth = Math.round(width * scale);
        imageHeight = Math.round(height * scale);
        // Lays out at once if the view already has a size; otherwise onSizeChanged does it later.
        layoutImage();
        invalidate();
    }

    /**
     * The part of the picture inside the crop frame, in the picture's pixels.
     */
    public Bitmap getCropImage() {
        // Ratio of target pixels to on-screen pixels; e.g. a 1000-wide target shown 500 wide gives
        // 2, so a 200-pixel frame becomes a 400-pixel crop.
        float scale = (float) imageWidth / imageRect.width();
        // The whole picture is rendered at target size first and then cut; the drawable's bounds
        // stay at the on-screen imageRect, so the scale and shift map those bounds onto this
        // bitmap.
        Bitmap image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.scale(scale, scale);
        canvas.translate(-imageRect.left, -imageRect.top);
        drawable.draw(canvas);
        int x = Math.round((cropRect.left - imageRect.left) * scale);
        int y = Math.round((cropRect.top - imageRect.top) * scale);
        // Rounding can push the square a pixel past the image edge, so the size is clamped to the
        // room right of and below the corner.
        int size = Math.min(Math.round(cropRect.width() * scale), Math.min(imageWidth - x, imageHeight - y));
        return Bitmap.createBitmap(image, x, y, size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recentres the picture and the frame on every size change, which also resets the frame.
        layoutImage();
    }

    // fits the picture into the view and puts a square frame of 2/3 of its shorter side in the middle
    private void layoutImage() {
        if (drawable == null || getWidth() == 0) {
            return;
        }
        // Scale may exceed 1 and enlarge a small picture; e.g. 1000x667 in a 1080x1500 view gives
        // min(1.08, 2.249) = 1.08, a 1080x720 picture and a 480-pixel frame.
        float scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        int w = Math.round(imageWidth * scale), h = Math.round(imageHeight * scale);
        // Integer halves centre the picture; e.g. a height of 720 in 1500 starts at y 390.
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // getCropImage also draws from these bounds.
        drawable.setBounds(imageRect);
        float size = Math.min(w, h) * 2 / 3f;
        cropRect.set(imageRect.centerX() - size / 2, imageRect.centerY() - size / 2,
                imageRect.centerX() + size / 2, imageRect.centerY() + size / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.draw(canvas);
        canvas.save();
        // Clipping out the frame shades only the picture around it and leaves the frame area at
        // full brightness.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawRect(imageRect, shadePaint);
        canvas.restore();
        // The outline is drawn last so it sits on top of the shade.
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // near the lower right corner resizes, elsewhere moves
                float corner = cropRect.width() / 4;
                // The corner zone reaches a quarter of the frame width each way; e.g. a 480-pixel
                // frame resizes when the touch is within 120 pixels of the lower right corner on
                // both axes.
                resizing = Math.abs(x - cropRect.right) < corner && Math.abs(y - cropRect.bottom) < corner;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // The frame grows from its top-left corner, capped by the room to the
                    // picture's right and bottom edges and floored at 48 pixels; the larger of the
                    // two finger deltas drives the change, so the frame stays square.
                    float max = Math.min(imageRect.right - cropRect.left, imageRect.bottom - cropRect.top);
                    float size = Math.max(48, Math.min(max, cropRect.width() + Math.max(x - lastX, y - lastY)));
                    cropRect.right = cropRect.left + size;
                    cropRect.bottom = cropRect.top + size;
                } else {
                    // Keeps the frame inside the picture: dx lies between the room on the left and
                    // the room on the right; e.g. a frame 10 pixels from the left edge dragged 30
                    // left moves only 10.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(x - lastX, imageRect.right - cropRect.right));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(y - lastY, imageRect.bottom - cropRect.bottom));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                break;
        }
        // Stored after every action, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // Consumes every event so the view keeps getting the rest of the gesture.
        return true;
    }
}
