/*
 * Screen for adding one room or a range of rooms, viewing a room read-only, or editing an existing
 * room, chosen by the "flag" intent extra. init() sets up the fields and listeners for that mode.
 * The type picker puts the chosen type's name in a text field and its id in the field's tag.
 * Submit runs checkInput(), which copies the form into room or builds rooms, and then sends
 * ADDROOM or UPDATEROOM through requestWeb. onWebResponse shows the outcome and, on success,
 * returns RESULT_OK and closes. Add mode needs the caller's current rooms in the "rooms" extra for
 * duplicate checks.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Room;
import com.dy.hotel.service.entity.Room.Type;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加/修改/查看 房间界面
 */
public class AddActivity extends DActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final int ADD_FLAG = 1;
    public static final int INFO_FLAG = 2;
    public static final int UPDATE_FLAG = 3;

    /**
     * Holds ADD_FLAG, INFO_FLAG or UPDATE_FLAG; it decides which fields can be edited and which
     * request submit sends.
     */
    private int flag;// 当前逻辑操作类型
    private Type[] types;

    private static final String EXIST_ERROR = "房间已存在";
    private static final String PRICE_ERROR = "请填写房间价格";
    private static final String NUM_ERROR = "房号大小错误";
    private static final String COMPLETE_ERROR = "请完善房间信息";
    private static final String LIMIT_ERROR = "批量最多添加10个房间";

    @ViewInject
    private EditText editRoomNum;
    @ViewInject
    private EditText editRoomBed;
    @ViewInject
    private EditText editRoomPhone;

    @ViewInject
    private TextView textRoomType;
    @ViewInject
    private TextView textRoomBatchType;

    @ViewInject
    private EditText editRoomBegin;
    @ViewInject
    private EditText editRoomEnd;

    @ViewInject
    private Button btnRoomSubmit;
    @ViewInject
    private ImageButton btnRoomCancel;
    @ViewInject
    private TextView textRoomTitle;
    @ViewInject
    private TableLayout tableRoomSingle;
    @ViewInject
    private TableLayout tableRoomBatch;
    @ViewInject
    private CheckBox checkRoomForm;

    private Room room;

    /**
     * Staged list for a range add; created only in add mode and rebuilt by checkInput on every
     * submit.
     */
    private List<Room> rooms;

    private ArrayAdapter<Type> adapter;

    private String beforePrice;

    /**
     * Rooms that already exist, from the caller; checkInput probes it with a Room that carries
     * only a room number, so a match depends on Room.equals.
     */
    private List<Room> nativeRooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add);
        init();
        // Created after init() because types is filled there; the same adapter feeds the picker
        // for both the single and the range type field.
        adapter = new ArrayAdapter<Type>(this, R.layout.item_choice, types);
    }

    private void init() {
        types = Type.values();
        // With no "flag" extra the screen opens in the read-only info mode.
        flag = getIntent().getIntExtra("flag", INFO_FLAG);

        btnRoomCancel.setOnClickListener(this);

        switch (flag) {
        case ADD_FLAG:
            room = new Room();
            rooms = new ArrayList<Room>();
            // Unchecked cast of the serialized list the caller stored under "rooms".
            nativeRooms = (List<Room>) getIntent().getSerializableExtra("rooms");

            textRoomTitle.setText(getString(R.string.addroom));

            checkRoomForm.setVisibility(View.VISIBLE);

            textRoomType.setOnClickListener(this);
            textRoomBatchType.setOnClickListener(this);

            btnRoomSubmit.setOnClickListener(this);
            checkRoomForm.setOnCheckedChangeListener(this);
            break;
        case INFO_FLAG:
            room = (Room) getIntent().getSerializableExtra("room");
            textRoomTitle.setText(getString(R.string.roominfo));

            btnRoomSubmit.setVisibility(View.GONE);

            editRoomNum.setText(room.getRoomno());
            editRoomNum.setEnabled(false);

            editRoomBed.setText(room.getBednum());
            editRoomBed.setEnabled(false);

            editRoomPhone.setEnabled(false);
            editRoomPhone.setText(room.getRoomtel());

            // roomtype holds a numeric id as text; it is parsed and mapped to a Type to show its
            // name.
            textRoomType.setText(Type.getType(Integer.parseInt(room.getRoomtype())).toString());

            break;
        case UPDATE_FLAG:
            room = (Room) getIntent().getSerializableExtra("room");
            beforePrice = room.getUnitprice();
            textRoomTitle.setText(getString(R.string.updateroom));
            
			editRoomNum.setText(room.getRoomno());

            editRoomBed.setText(room.getBednum());

            editRoomPhone.setText(room.getRoomtel());

            textRoomType.setText(Type.getType(Integer.parseInt(room.getRoomtype())).toString());
            // The tag keeps the current type id, so checkInput still finds a type when the user
            // does not pick a new one.
            textRoomType.setTag(room.getRoomtype());

            textRoomType.setOnClickListener(this);
            btnRoomSubmit.setOnClickListener(this);
            // The room number cannot change while editing, which is why the duplicate test in
            // checkInput runs only in add mode.
            editRoomNum.setEnabled(false);
            break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRoomCancel:
            finish();
            break;
        case R.id.textRoomType:
        case R.id.textRoomBatchType:

            SweetAlertDialog d = new SweetAlertDialog(this, SweetAlertDialog.LIST_TYPE);
            d.setTitleText("选择房间类型").setConfirmText("确定").setChoiceAdapter(adapter, new SweetAlertDialog.OnSweetItemClickListener() {

                @Override
                public void onItemClick(SweetAlertDialog sweetAlertDialog, int pos) {
                    // The checkbox state picks which field receives the choice, so one dialog and
                    // adapter serve both layouts; the tag stores the id that checkInput reads.
                    if (checkRoomForm.isChecked()) {
                        textRoomBatchType.setText(types[pos].toString());
                        textRoomBatchType.setTag(types[pos].getId());
                    } else {
                        textRoomType.setText(types[pos].toString());
                        textRoomType.setTag(types[pos].getId());
                    }
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            d.setCanceledOnTouchOutside(true);
            d.show();

            break;
        case R.id.btnRoomSubmit:
            // checkInput stages room or rooms as a side effect, so it must run before requestWeb
            // sends them.
            if (checkInput()) {
                if (flag == ADD_FLAG) {
                    if (checkRoomForm.isChecked()) {
                        requestWeb(Methods.ADDROOM, rooms);
                    } else {
                        requestWeb(Methods.ADDROOM, room);
                    }
                } else if (flag == UPDATE_FLAG) {
                    requestWeb(Methods.UPDATEROOM, room);
                }
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            MToast.show("批量添加");
            tableRoomSingle.setVisibility(View.GONE);
            tableRoomBatch.setVisibility(View.VISIBLE);
        } else {
            MToast.show("单独添加");
            tableRoomSingle.setVisibility(View.VISIBLE);
            tableRoomBatch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onWebResponse(boolean flag, Methods method, Bundle bundle) {
        super.onWebResponse(flag, method, bundle);
        if (flag) {
            switch (method) {
            case ADDROOM:
                MToast.show("成功添加房间");
                setResult(RESULT_OK);
                finish();
                break;
            case UPDATEROOM:
                MToast.show("成功修改房间");
                setResult(RESULT_OK);
                finish();
                break;
            }
        } else {
            // On failure the bundle is expected to carry the message under "error".
            MToast.show(bundle.getString("error"));
        }

    }

    /**
     * Validates the visible form and, when it passes, stages the data to send: range mode rebuilds
     * rooms from begin to end, single mode writes the fields into room. It returns false after a
     * toast for the first problem found.
     */
    private boolean checkInput() {
        if (checkRoomForm.isChecked()) {
            // 批量

            String begin = editRoomBegin.getText().toString().trim();
            String end = editRoomEnd.getText().toString().trim();
            // The type is read from the tag, not the text, so the field counts as empty until a
            // type has been picked.
            String type = textRoomBatchType.getTag() == null ? "" : textRoomBatchType.getTag().toString();
            if (StringUtils.isNull(begin) || StringUtils.isNull(end) || StringUtils.isNull(type)) {
                MToast.show(COMPLETE_ERROR);
                return false;
            } else {
                int b = Integer.parseInt(begin);
                int e = Integer.parseInt(end);
                // End must be strictly greater than begin, so a range always holds at least two
                // rooms.
                if (b >= e) {
                    MToast.show(NUM_ERROR);
                    return false;
                }
                // The range is inclusive, so a gap of 10 passes: begin 101 and end 111 give e - b
                // = 10 and stage rooms 101 through 111.
                if (e - b > 10) {
                    MToast.show(LIMIT_ERROR);
                    return false;
                }

                // 重新提交时不保留上一次的房间列表
                rooms.clear();
                for (int i = b; i <= e; i++) {
                    // Any number already present stops the whole range and clears the partial
                    // list, so nothing from a rejected range stays staged.
                    if (nativeRooms.contains(new Room().setRoomno(i + ""))) {
                        MToast.show(EXIST_ERROR);
                        rooms.clear();
                        return false;
                    }
                    Room r = new Room();
                    r.setRoomno(i + "");
                    // Rooms added by range get empty bed count and phone; only number and type
                    // come from the form.
                    r.setBednum("");
                    r.setRoomtel("");
                    r.setRoomtype(type);
                    rooms.add(r);
                    
                }

            }
            return true;
        } else {

            String numm = editRoomNum.getText().toString().trim();
            String bed = editRoomBed.getText().toString().trim();
            String phone = editRoomPhone.getText().toString().trim();
            String type = textRoomType.getTag() == null ? "" : textRoomType.getTag().toString();
            // All four single-room fields are required, the phone included.
            if (StringUtils.isNull(numm) || StringUtils.isNull(bed) || StringUtils.isNull(phone) || StringUtils.isNull(type)) {
                MToast.show(COMPLETE_ERROR);
                return false;
            } else {
                if (flag == ADD_FLAG && nativeRooms.contains(new Room().setRoomno(numm))) {
                    MToast.show(EXIST_ERROR);
                    return false;
                } else {
                    // Writes into the existing room object, so in update mode fields not on this
                    // form keep the values loaded from the intent.
                    room.setRoomno(numm);
                    room.setBednum(bed);
                    room.setRoomtel(phone);
                    room.setRoomtype(type);
                    return true;
                }
            }

        }

    }
}
