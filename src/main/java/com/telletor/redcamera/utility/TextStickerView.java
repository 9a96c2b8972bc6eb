/*
 * Wraps the caller's text-typed listener in a StickerView listener, so every callback arrives as a
 * TextStickerView. The casts always hold, because the base class passes only itself to onEdit and
 * onTop.
 */
package com.telletor.redcamera.utility;

import android.content.Context;

/**
 * A StickerView for rendered text, whose listener is told of TextStickerViews.
 */
public class TextStickerView extends StickerView {

    public TextStickerView(Context context) {
        super(context);
    }

    /**
     * This is an overload, not an override. Calling the base method with a
     * StickerView.OperationListener still works and replaces the wrapper.
     */
    public void setOperationListener(final OperationListener operationListener) {
        super.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                operationListener.onDeleteClick();
            }

            @Override
            public void onEdit(StickerView stickerView) {
                operationListener.onEdit((TextStickerView) stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
                operationListener.onTop((TextStickerView) stickerView);
            }
        });
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(TextStickerView textStickerView);

        void onTop(TextStickerView textStickerView);
    }
}
