/*
 * Builds and shows a dialog that asks for an extra deposit amount when a guest's deposit falls
 * short at checkout, then hands the typed amount to a listener. The constructor does all the work:
 * it inflates the layout, wires the two buttons, sets the content view, widens the window to 80%
 * of the display and calls show(). Callers therefore get a visible dialog straight from new, and
 * must attach the listener before the confirm button is pressed.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dy.hotel.R;
import com.framework.context.widget.MToast;

/**
 * 给客人结账时 客人押金不足，让客人交费
 */
public class ContinuePayDialog extends Dialog {

    /**
     * Receives the entered amount as text; the confirm handler calls it directly, so it must be
     * set before the user confirms.
     */
    private DialogDissListenner diassListenner;

    public DialogDissListenner getDiassListenner() {
        return diassListenner;
    }

    public void setDiassListenner(DialogDissListenner diassListenner) {
        this.diassListenner = diassListenner;
    }

    public ContinuePayDialog(Activity context) {
        super(context, R.style.CustomProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.continuepay_dialog, null);
        Button sure = (Button) view.findViewById(R.id.btnContinueSure);
        Button cancel = (Button) view.findViewById(R.id.btnContinueCancel);
        final EditText edtMoney = (EditText) view.findViewById(R.id.continue_pay_money);

        sure.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String money = edtMoney.getText().toString().trim();
                // trim() never gives null, so the empty test is what rejects blank input; the
                // dialog then stays open and only shows a toast.
                if (money == null || "".equals(money)) {
                    MToast.show("请输入押金金额!");
                } else {
                    // The listener runs before cancel(), so it gets the amount while the dialog is
                    // still on screen.
                    diassListenner.onDismiss(money);
                    ContinuePayDialog.this.cancel();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ContinuePayDialog.this.cancel();

            }
        });

        setContentView(view);
        setCanceledOnTouchOutside(true);
        WindowManager windowManager = context.getWindowManager();
        Window w = getWindow();
        WindowManager.LayoutParams attributes = w.getAttributes();
        Display display = windowManager.getDefaultDisplay();
        // The cast truncates, so a 719 px wide display gives 575 px rather than 575.2.
        attributes.width = (int) (display.getWidth() * 0.8);
        w.setAttributes(attributes);
        show();
    }

    public interface DialogDissListenner {
        void onDismiss(String str);
    }
}
