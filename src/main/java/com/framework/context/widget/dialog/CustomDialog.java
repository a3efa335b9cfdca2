/*
 * Dialog that puts a caller-supplied view in BaseDialog's content area. The view can come from the
 * constructor or from setContent(View) and must be set before the first show. The chainable
 * setters return this.
 */
package com.framework.context.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * <p>
 * 实现自定义View Dialog
 */
public class CustomDialog extends BaseDialog {
    private View content;

    public CustomDialog(Context context, View content) {
        super(context);
        this.content = content;
    }

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    void setContent(Context context, FrameLayout container) {

        // Without a view, the content area stays empty.
        if (content != null) {
            container.addView(content);
        }

    }

    public CustomDialog setContent(View content) {
        this.content = content;
        return this;
    }

    public CustomDialog setListener(Positive listener) {
        super.setDListener(listener);
        return this;
    }
    public CustomDialog setTitle(String title) {
        super.setDTitle(title);
        return this;
    }
}
