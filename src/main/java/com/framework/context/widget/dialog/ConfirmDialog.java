/*
 * Message dialog with chainable setters for title, message and positive listener. All of them must
 * be called before the first show, since BaseDialog builds the view only once.
 */
package com.framework.context.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.framework.R;

public class ConfirmDialog extends BaseDialog {

    private String message;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setTitle(String title) {
        setDTitle(title);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setListener(Positive listener) {
        super.setDListener(listener);
        return this;
    }

    @Override
    void setContent(Context context, FrameLayout container) {
        View viewGroup = LayoutInflater.from(context).inflate(R.layout.framework_dialog_confirm, null);
        TextView tv = (TextView) viewGroup.findViewById(R.id.message);
        // With no message, the inflated layout is not added, so the content area stays empty, and
        // hideBottomDriver is called.
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
            container.addView(viewGroup);
        }else{
            hideBottomDriver();
        }
    }
}
