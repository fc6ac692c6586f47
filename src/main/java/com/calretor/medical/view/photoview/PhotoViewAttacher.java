/*
 * Holds only the tap callback interface.
 */
package com.calretor.medical.view.photoview;

/**
 * PhotoView的回调
 */
public class PhotoViewAttacher {

    /**
     * 单击图片（不是双击的第一下）。实现onSingleTap或onViewTap之一即可：PhotoView调用onSingleTap，
     * 没有实现它时转给onViewTap。
     */
    public interface OnSingleTapListener {
        /**
         * Overriding neither method makes a tap do nothing, because onViewTap's default is empty.
         */
        default void onSingleTap() {
            onViewTap();
        }

        default void onViewTap() {
        }
    }
}
