/*
 * Asks whether a new unit price should be applied to every room of the same type, and reports the
 * answer to a listener as a code string. The message is built from the room type and price passed
 * in; confirm reports "0" and cancel reports "1", and each then closes the dialog. The constructor
 * shows the dialog itself, so the listener must be attached right after construction.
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
import android.widget.TextView;

import com.dy.hotel.R;

/**
 * 批量更新相同房间单价，是否更新全部相同的房间单价
 */
public class UpdateAllRoomPriceDialog extends Dialog {

    private DialogDissListenner diassListenner;

    public DialogDissListenner getDiassListenner() {
        return diassListenner;
    }

    public void setDiassListenner(DialogDissListenner diassListenner) {
        this.diassListenner = diassListenner;
    }

    public UpdateAllRoomPriceDialog(Activity context, String roomType, String roomPrice) {
        super(context);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first in this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.updateroomprice_dialog, null);
        Button sure = (Button) view.findViewById(R.id.btnUpdateSure);
        Button cancel = (Button) view.findViewById(R.id.btnUpdateCancel);
        TextView txt = (TextView) view.findViewById(R.id.updateRoomPrice_detail);
        txt.setText("是否将所有的" + roomType + "的单价都修改为" + roomPrice + "元?");

        sure.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                diassListenner.onDismiss("0");
                UpdateAllRoomPriceDialog.this.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closing by a touch outside the dialog reaches neither handler, so no code is
                // reported in that case.
                diassListenner.onDismiss("1");
                UpdateAllRoomPriceDialog.this.cancel();

            }
        });

        setContentView(view);
        setCanceledOnTouchOutside(true);
        WindowManager windowManager = context.getWindowManager();
        Window w = getWindow();
        WindowManager.LayoutParams attributes = w.getAttributes();
        Display display = windowManager.getDefaultDisplay();
        // Width is 80% of the display width, for example 1080 px gives 864 px.
        attributes.width = (int) (display.getWidth() * 0.8);
        w.setAttributes(attributes);
        w.setContainer(null);
        // Clearing the window background leaves only the inflated layout's own background visible.
        w.setBackgroundDrawable(null);
        show();
    }

    public interface DialogDissListenner {
        void onDismiss(String result);
    }

}
