/*
 * Runs a landscape camera screen for photographing an identity document and turning it into
 * recognized text. surfaceCreated opens the camera, surfaceChanged sets up JPEG capture and starts
 * the preview, and the take button focuses and then captures; the JPEG is decoded into the bitmap
 * field and shown frozen, with retake and confirm buttons. Confirm scales the frame, crops a
 * centre strip for some types, runs the OCR engine held by PassengerActivity, fills the static
 * cardInfo and finishes with RESULT_OK. The chosen document type is stored in SharedPreferences
 * under "IDCardHolderCamera"/"MainID" and drives both the on-screen guide marks and the crop. The
 * camera is freed in finish and surfaceDestroyed, the bitmaps in finish and onStop.
 */
package com.example.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.activity.PassengerActivity;
import com.dy.hotel.service.util.ImageUtils;
import com.dy.hotel.service.util.TimeUtils;
import com.dy.photocatch.CardInfo;
import com.framework.context.widget.MToast;
import com.idcard.Demo;
import com.idcard.GlobalData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements SurfaceHolder.Callback so the camera follows the preview surface: it is opened when
 * the surface is created and set up once the surface size is known.
 */
@SuppressLint("ShowToast")
public class IDCardHolderCameraActivity extends Activity implements SurfaceHolder.Callback{

	/**
	 * Directory for every file written here; savePhotoAndRecog creates it with mkdirs when it is
	 * absent, and each image path in this class is this directory plus a file name.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/wintoneimage/";
	/**
	 * Screen size in pixels, filled in onCreate after landscape is forced and before findview,
	 * whose layout sizes are all fractions of these; both are 0 until then. The surfaceChanged
	 * parameters with the same names hide these fields inside that method.
	 */
	private int height = 0, width = 0;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private ImageButton back, reset, takepic,confirm,light_on,light_off,setButton;
	private RelativeLayout rlyaout;
	private ImageView backImageView,top_left,top_right,bottom_left,bottom_right,left_cut,right_cut;
	Animation rotateAnimation;
	private TextView messageLoading,light_on_off_text,reset_back_text,take_confim_text;
	private View view,disableView;
	private ImageView resultImage;
	private TextView resultTextView;


	// 初始化变量
	public static CardInfo cardInfo = new CardInfo();
	private TextView centerMessageTextView;
	private ToneGenerator tone;
	/**
	 * bitmap holds the last captured frame and is replaced, scaled and cropped in place during
	 * recognition; new_bitmap holds only the popup image. Each is recycled before it is replaced
	 * and again in finish, so no code may keep a reference to an old value.
	 */
	private Bitmap bitmap,new_bitmap;
	private PopupWindow popuWindow;
	/**
	 * Recognition image path, set on each confirm: it ends in IDCardHolderCamera.jpg, or
	 * IDCardHolderCamera_cut.jpg for the strip types. It is null until the first confirm.
	 */
	private String recogImagePath;
	/**
	 * Created on the main thread together with the activity, so Runnables posted to it run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Pending type picked in the type dialog. It is written to preferences only when OK is
	 * pressed, so Cancel leaves the stored type unchanged.
	 */
	private int MainID;

	// 选择证件的文字
	private String[] type = {"一代身份证","二代身份证正面","二代身份证证背面","临时身份证","驾照","行驶证","军官证","士兵证","港澳通行证","大陆通行证",
			"台湾通行证","签证","护照","内地通行证正面","内地通行证背面","户口本","车辆识别代号","广东省居住证","边防证A","边防证B","银行卡"};
	
	
	/**
	 * 定义自动聚焦的回调
	 */
	private AutoFocusCallback mAutoFocusCallback;

	/**
	 * 定义拍摄的回调
	 */
	private PictureCallback PictureCallback = new PictureCallback() {
		// Runs once the capture is done. The old frame is recycled first so two full frames are
		// never held at once. RGB_565 uses 2 bytes per pixel instead of 4, so a 2048x1536 frame
		// needs about 6 MB rather than 12 MB. The UI then switches to review mode, and the preview
		// is stopped so the photo stays on screen until retake restarts it.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {

				if(bitmap != null){//用完后释放旧的
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					bitmap = null;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				backImageView.setImageBitmap(bitmap);

				takepic.setVisibility(View.INVISIBLE);
				back.setVisibility(View.INVISIBLE);
				reset.setVisibility(View.VISIBLE);
				confirm.setVisibility(View.VISIBLE);
				reset_back_text.setText("重拍");
				take_confim_text.setText("确定");
				// Guide marks are hidden during review; on retake, showPhotoFrame brings back the
				// marks that match the stored type.
				hidePhotoFrame();
				if (camera != null) {
					camera.stopPreview();
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	};
	
	/**
	 * 定义按下的声音
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			// The tone generator is created on the first shutter and reused for every later one.
			if (tone == null){
				// 发出提示用户的声音
				tone = new ToneGenerator(AudioManager.STREAM_SYSTEM,
						ToneGenerator.MIN_VOLUME);
			}
			tone.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and fullscreen flags must be requested before setContentView, which runs a few
		// lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Forcing landscape makes width larger than height, which findview assumes when it takes
		// height*4/3 away from width.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Registers this activity with IDCardHolderTool, whose static mCamera field is also used
		// by surfaceCreated and cameraFree.
		IDCardHolderTool.addActivityList(this);
		setContentView(R.layout.holder_camera);
		DisplayMetrics dm = new DisplayMetrics();  
        // Screen metrics are read before findview because every size there is computed from height
        // or width.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height  = dm.heightPixels;
        surfaceView = (SurfaceView) findViewById(R.id.holder_camera_surfaceViwe);
		/**
		 * 变量赋值
		 */
		surfaceHolder = surfaceView.getHolder();
		// Registering as the surface callback is what opens and starts the camera; camera stays
		// null until surfaceCreated runs.
		surfaceHolder.addCallback(this);
		// Needed for camera preview on early Android versions; later versions set this type
		// themselves and ignore the call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        findview();
	}
	
	/**
	 * Each time the screen becomes visible it returns to capture mode: guide marks for the stored
	 * type, take and back buttons shown, retake and confirm hidden.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showPhotoFrame();
		takepic.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.INVISIBLE);
		back.setVisibility(View.VISIBLE);
		reset.setVisibility(View.INVISIBLE);
		reset_back_text.setText("返回");
		take_confim_text.setText("拍照");
	}

	/**
	 * Builds the layout in code from the screen height. On a 1920x1080 screen the buttons are 135
	 * px squares with 108 px gaps, the corner marks are 178 px, and the right column is 1920 -
	 * 1440 = 480 px wide, which leaves a 1440x1080 (4:3) area on the left for the preview.
	 */
	@SuppressWarnings("deprecation")
	private void findview(){
		// Inflated result view for displayPopuWindow. Its image starts at about 4:3 (0.6665 by 0.5
		// of the screen height), and the text below it scrolls when it is long.
		view = this.getLayoutInflater().inflate(R.layout.cameraresultview, null); 
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(height*0.6665), (int)(height*0.5));
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		resultImage = (ImageView) view.findViewById(R.id.cameraresultimage);
		resultImage.setLayoutParams(lParams);
		resultTextView = (TextView) view.findViewById(R.id.cameraresulttextview);
		RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams1.addRule(RelativeLayout.BELOW, R.id.cameraresultimage);
		lParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.cameraresultimage);
		lParams1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cameraresultimage);
		lParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		resultTextView.setLayoutParams(lParams1);
		resultTextView.setBackgroundColor(Color.BLACK);
		resultTextView.setTextColor(Color.WHITE);
		resultTextView.setTextSize(20);
		resultTextView.setMovementMethod(new ScrollingMovementMethod());
		
		messageLoading = (TextView)findViewById(R.id.messageLoading);
		
		rotateAnimation=new RotateAnimation(0, 360);
		rotateAnimation.setDuration(1000);
		messageLoading.setAnimation(rotateAnimation);

		// The buttons form one vertical stack of four slots. Each pair that shares a slot
		// (back/reset, take/confirm, flash on/off) uses the same LayoutParams, so only a
		// visibility change swaps them.
		int button_width = (int) (height*0.125);
		int button_distance = (int) (height*0.1);
		
		RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(button_width, button_width);
		lParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lParams2.topMargin = button_distance;
		back = (ImageButton)findViewById(R.id.holder_camera_back);
		back.setVisibility(View.VISIBLE);
		back.setLayoutParams(lParams2);
		back.setOnClickListener(new mOnClickListener());
		
		reset = (ImageButton)findViewById(R.id.holder_camera_reset);
		reset.setVisibility(View.INVISIBLE);
		reset.setLayoutParams(lParams2);
		reset.setOnClickListener(new mOnClickListener());
		
		RelativeLayout.LayoutParams lParams3 = new RelativeLayout.LayoutParams(button_width, button_width);
        lParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Placed BELOW reset. This is why the hidden partner in each pair is made INVISIBLE and
        // not GONE: an invisible view keeps its space, so it still anchors the stack.
        lParams3.addRule(RelativeLayout.BELOW, R.id.holder_camera_reset);
        lParams3.topMargin = button_distance;
		takepic = (ImageButton)findViewById(R.id.holder_camera_takepic);
		takepic.setVisibility(View.VISIBLE);
		takepic.setLayoutParams(lParams3);
		takepic.setOnClickListener(new mOnClickListener());
		
		confirm = (ImageButton)findViewById(R.id.holder_camera_confirm);
		confirm.setVisibility(View.INVISIBLE);
		confirm.setLayoutParams(lParams3);
		confirm.setOnClickListener(new mOnClickListener());
		
		RelativeLayout.LayoutParams lParams4 = new RelativeLayout.LayoutParams(button_width, button_width);
        lParams4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lParams4.addRule(RelativeLayout.BELOW, R.id.holder_camera_confirm);
        lParams4.topMargin = button_distance;
		light_on = (ImageButton)findViewById(R.id.holder_camera_light_on);
		light_on.setVisibility(View.VISIBLE);
		light_on.setLayoutParams(lParams4);
		light_on.setOnClickListener(new mOnClickListener());
		
		light_off = (ImageButton)findViewById(R.id.holder_camera_light_off);
		light_off.setVisibility(View.INVISIBLE);
		light_off.setLayoutParams(lParams4);
		light_off.setOnClickListener(new mOnClickListener());
		
		RelativeLayout.LayoutParams lParams5 = new RelativeLayout.LayoutParams(button_width, button_width);
        lParams5.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lParams5.addRule(RelativeLayout.BELOW, R.id.holder_camera_light_off);
        lParams5.topMargin = button_distance;
		setButton = (ImageButton)findViewById(R.id.holder_camera_set);
		setButton.setLayoutParams(lParams5);
		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Maps the stored MainID to a position in type. Ids 1 to 16 sit at id - 1, and the
				// five large ids sit at 16 to 20; for example 1000 -> 17 and 2 -> 1. With nothing
				// stored the id is 0, which gives -1, and setSingleChoiceItems then checks no
				// item.
				int item = 0;
				int nMainID = readIntPreferences("IDCardHolderCamera", "MainID");
				if(nMainID == 1000){
					item = 17;
				}else if (nMainID == 1003) {
					item = 18;
				}else if (nMainID == 1004) {
					item = 19;
				}else if (nMainID == 1100) {
					item = 16;
				}else if (nMainID == 1101) {
					item = 20;
				}else {
					item = nMainID - 1;
				}
				new AlertDialog.Builder(IDCardHolderCameraActivity.this)//自带确定取消
				.setTitle("请选择证件类型")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(type, item, new DialogInterface.OnClickListener() {
					// Reverse of the mapping above: positions 16 to 20 give 1100, 1000, 1003, 1004
					// and 1101, and any other position p gives p + 1 (position 1 -> MainID 2).
					public void onClick(DialogInterface dialog, int which) {
						if(which == 16){
							MainID = 1100;
						}else if (which == 17) {
							MainID = 1000;
						}else if (which == 18) {
							MainID = 1003;
						}else if (which == 19) {
							MainID = 1004;
						}else if (which == 20) {
							MainID = 1101;
						}else {
							MainID = which + 1;
						}
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the value is stored before
						// showPhotoFrame reads it back and redraws the marks. If OK is pressed
						// without tapping an item, the field's earlier value is written; before
						// any pick that value is 0, which the readers treat as 2.
						writeIntPreferences("IDCardHolderCamera","MainID",MainID);
						showPhotoFrame();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				})
				.show();
			}
		});

		backImageView = (ImageView)findViewById(R.id.holder_camera_imageview);

		// Right column width is what remains after a 4:3 area as tall as the screen, e.g. 1920 -
		// 1080*4/3 = 480. The integer math multiplies first, so 1080*4/3 is exactly 1440.
		int layout_width = width - height*4/3;
		rlyaout = (RelativeLayout)findViewById(R.id.holder_camera_rlyaout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout_width , height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rlyaout.setLayoutParams(layoutParams);

		// Four corner marks frame the 4:3 area. The right-hand marks are placed LEFT_OF the button
		// column, so they sit on its edge and not on the screen edge.
		top_left = (ImageView)findViewById(R.id.holder_camera_top_left);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int)(height*0.165), (int)(height*0.165));
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		top_left.setLayoutParams(layoutParams1);

		top_right = (ImageView)findViewById(R.id.holder_camera_top_right);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)(height*0.165), (int)(height*0.165));
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.holder_camera_rlyaout);
		top_right.setLayoutParams(layoutParams2);

		bottom_left = (ImageView)findViewById(R.id.holder_camera_bottom_left);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int)(height*0.165), (int)(height*0.165));
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		bottom_left.setLayoutParams(layoutParams3);

		bottom_right = (ImageView)findViewById(R.id.holder_camera_bottom_right);
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int)(height*0.165), (int)(height*0.165));
		layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams4.addRule(RelativeLayout.LEFT_OF, R.id.holder_camera_rlyaout);
		bottom_right.setLayoutParams(layoutParams4);

		// The inset and height of the strip marks depend on the capture size saved under
		// HolderCameraActivity. For 1280x960 on a 1080-high screen, margin =
		// (int)(1080*1.333*0.165) = 237 px and height = (int)(1080*0.135) = 145 px. For any other
		// size, or none, both stay 0 and the marks have zero height.
		int margin = 0;
		int cutImageLayoutHeight = 0;
		int picWidth = readIntPreferences("HolderCameraActivity", "picWidth");
        int picHeight = readIntPreferences("HolderCameraActivity", "picHeight");
		if(picWidth == 1280 && picHeight == 960){
			margin = (int) (height*1.333*0.165);
			cutImageLayoutHeight = (int) (height*0.135);
		}else if(picWidth == 1600 && picHeight == 1200){
			margin = (int) (height*1.333*0.190);
			cutImageLayoutHeight = (int) (height*0.108);
		}else if(picWidth == 2048 && picHeight == 1536){
			margin = (int) (height*1.333*0.220);
			cutImageLayoutHeight = (int) (height*0.130);
		}

		// The cut marks are centred vertically and inset by margin from each side of the 4:3 area;
		// showPhotoFrame shows them only for types 1100 and 1101.
		left_cut = (ImageView)findViewById(R.id.holder_camera_left_cut);
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, cutImageLayoutHeight);
		layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams5.leftMargin = margin;
		left_cut.setLayoutParams(layoutParams5);
		left_cut.setVisibility(View.INVISIBLE);

		right_cut = (ImageView)findViewById(R.id.holder_camera_right_cut);
		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, cutImageLayoutHeight);
		layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams6.addRule(RelativeLayout.LEFT_OF, R.id.holder_camera_rlyaout);
		layoutParams6.rightMargin = margin;
		right_cut.setLayoutParams(layoutParams6);
		right_cut.setVisibility(View.INVISIBLE);
		
		light_on_off_text = (TextView)findViewById(R.id.holder_camera_light_on_off_text);
		reset_back_text = (TextView)findViewById(R.id.holder_camera_reset_back_text);
		take_confim_text = (TextView)findViewById(R.id.holder_camera_take_confim_text);
		
		// Called only after every mark view has been found, because showPhotoFrame changes all of
		// them.
		showPhotoFrame();
	}
	

	/**
	 * Stores one int in a private preferences file; commit is synchronous, so a read right
	 * afterwards sees the new value.
	 */
	protected void writeIntPreferences(String perferencesName, String key, int value) {
		SharedPreferences preferences = getSharedPreferences(perferencesName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Shows the guide marks that match the stored type: the two cut marks for 1100 and 1101, the
	 * four corner marks for every other type. An unset value (0) counts as type 2, the same as in
	 * savePhotoAndRecog.
	 */
	private void showPhotoFrame(){
		int nMainID = readIntPreferences("IDCardHolderCamera", "MainID");
		if (nMainID == 0) {
			nMainID = 2;
		}
		if(nMainID == 1100 || nMainID == 1101){
			left_cut.setVisibility(View.VISIBLE);
			right_cut.setVisibility(View.VISIBLE);
			top_left.setVisibility(View.INVISIBLE);
			top_right.setVisibility(View.INVISIBLE);
			bottom_left.setVisibility(View.INVISIBLE);
			bottom_right.setVisibility(View.INVISIBLE);
		}else {
			left_cut.setVisibility(View.INVISIBLE);
			right_cut.setVisibility(View.INVISIBLE);
			top_left.setVisibility(View.VISIBLE);
			top_right.setVisibility(View.VISIBLE);
			bottom_left.setVisibility(View.VISIBLE);
			bottom_right.setVisibility(View.VISIBLE);
		}
	}
	
	private void hidePhotoFrame(){
		left_cut.setVisibility(View.INVISIBLE);
		right_cut.setVisibility(View.INVISIBLE);
		top_left.setVisibility(View.INVISIBLE);
		top_right.setVisibility(View.INVISIBLE);
		bottom_left.setVisibility(View.INVISIBLE);
		bottom_right.setVisibility(View.INVISIBLE);
	}
	/**
	 * One listener class handles every button by view id. A new instance is made for each button,
	 * but none of them holds state.
	 */
	private class mOnClickListener implements OnClickListener {
		/**
		 *  响应每个OnClick事件的动作
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.holder_camera_takepic://	     拍照
				takePicture();
				break;
			case R.id.holder_camera_reset://		 重拍
				// Retake closes the popup if it is showing, returns to capture mode, frees the
				// reviewed frame and restarts the preview that onPictureTaken stopped.
				if(popuWindow != null && popuWindow.isShowing()){
					popuWindow.dismiss();
				}
				showPhotoFrame();
				takepic.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				backImageView.setImageDrawable(null);
				reset.setVisibility(View.INVISIBLE);
				confirm.setVisibility(View.INVISIBLE);
				
				reset_back_text.setText("返回");
				take_confim_text.setText("拍照");

				
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
				}
				camera.startPreview();
				break;
			case R.id.holder_camera_back://          返回
				finish();
				break;
			case R.id.holder_camera_confirm://		 确认
				// Confirm clears the frozen image from the view but keeps bitmap, which
				// savePhotoAndRecog reads.
				reset_back_text.setText("返回");
				take_confim_text.setText("拍照");
				backImageView.setImageDrawable(null);
				savePhotoAndRecog();
				break;
			case R.id.holder_camera_light_on://		开灯	
				// Flash on and off swap the visible button in their shared slot and set the flash mode
				// in the camera parameters for later captures.
				light_on.setVisibility(View.INVISIBLE);
				light_off.setVisibility(View.VISIBLE);
				light_on_off_text.setText("关闪光灯");
				Camera.Parameters parameters_on = camera.getParameters();
				parameters_on.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(parameters_on);
				break;
			case R.id.holder_camera_light_off://	关灯	
				light_on.setVisibility(View.VISIBLE);
				light_off.setVisibility(View.INVISIBLE);
				light_on_off_text.setText("开闪光灯");
				Camera.Parameters parameters_off = camera.getParameters();
				parameters_off.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters_off);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts a capture by focusing first. When no stored focus callback exists, an inline callback
	 * calls takePicture as soon as focusing ends, whether or not it succeeded, passing the shutter
	 * tone and the JPEG callback; raw data is not requested. Any exception restarts the preview so
	 * the screen does not stay frozen.
	 */
	public void takePicture() {
		try {	
			if (camera != null) {
				if (mAutoFocusCallback == null) {
					camera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							camera.takePicture(shutterCallback, null, PictureCallback);
						}
					});
				} else {
					camera.autoFocus(mAutoFocusCallback);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			camera.stopPreview();
			camera.startPreview();
		}
	}
	
	/**
	 * Shows a spinner and a full-screen layer, then runs recognition on the UI thread through
	 * handler. On success cardInfo is filled and the activity finishes with RESULT_OK and no
	 * Intent. On failure the spinner and layer are removed and cardInfo is cleared.
	 */
	private void savePhotoAndRecog(){
		if (centerMessageTextView == null) {
			messageLoading.setVisibility(View.VISIBLE);
			rotateAnimation.start();
			disableView =  findViewById(R.id.disableLayout);
			// The empty click listener makes the layer consume touches, so the buttons under it
			// cannot be pressed while recognition runs.
			disableView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			disableView.setVisibility(View.VISIBLE);
		} else {
			messageLoading.setVisibility(View.GONE);
			rotateAnimation.cancel();
			disableView.setVisibility(View.GONE);
		}
		
		// Posting, even with a 1 ms delay, returns to the message loop first, so the spinner and
		// layer are drawn before the recognition work blocks the UI thread.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The static result is cleared first so that a failed run never leaves fields from
				// an earlier card.
				cardInfo.setNull();
				recogImagePath = PATH + "IDCardHolderCamera"+".jpg";
				File dir = new File(PATH);
				if(!dir.exists()){
					dir.mkdirs();
				}
				// Both large capture sizes are scaled to 1280x960: 2048*0.625 = 1280 and
				// 1536*0.625 = 960; 1600*0.8 = 1280 and 1200*0.8 = 960. Other sizes pass through
				// unchanged. Width and height are read once before any scaling, so the second
				// check cannot fire after the first has scaled.
				int bitmap_width = bitmap.getWidth();
				int bitmap_height = bitmap.getHeight();
				if(bitmap_width == 2048 && bitmap_height == 1536){
					Matrix matrix = new Matrix();
					matrix.postScale((float)0.625, (float)0.625);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				if(bitmap_width == 1600 && bitmap_height == 1200){
					Matrix matrix = new Matrix();
					matrix.postScale((float)0.8, (float)0.8);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				
				int nMainID = readIntPreferences("IDCardHolderCamera", "MainID");
				if (nMainID == 0) {
					nMainID = 2;
				}
				// The strip types (1100, 1101) keep only a 750x130 centre strip, matching the cut
				// marks. On a 1280x960 frame it starts at x = (1280-750)/2 = 265 and y =
				// (960-130)/2 = 415.
				if(nMainID == 1100 || nMainID == 1101){
					Matrix cut_matrix = new Matrix();
					cut_matrix.postScale(1, 1); //长和宽放大缩小的比例
					int startx = (bitmap.getWidth() - 750) / 2;
					int starty = (bitmap.getHeight() - 130) / 2;
					Bitmap cut_bitmap = Bitmap.createBitmap(bitmap, startx, starty, 750, 130, cut_matrix, true); 
					
					// The full frame is recycled once the crop exists; from here bitmap refers
					// only to the strip.
					if (bitmap != null) {//用完后释放旧的
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
						bitmap = null;
					}
					bitmap = cut_bitmap;
					// Turns .../IDCardHolderCamera.jpg into .../IDCardHolderCamera_cut.jpg.
					recogImagePath = recogImagePath.replace(".jpg", "_cut") + ".jpg";
				}
				
				// The bitmap is loaded into Demo and then passed to the shared engine's RunOCR;
				// only a return value of 1 counts as success.
				Demo.LoadMemBitMap(bitmap);
				int isRecSucess = PassengerActivity.engineDemo.RunOCR(bitmap);
				if (isRecSucess == 1) {
					String name = PassengerActivity.engineDemo.GetFieldString(GlobalData.NAME);
					String sex = PassengerActivity.engineDemo.GetFieldString(GlobalData.SEX);
					String folk = PassengerActivity.engineDemo.GetFieldString(GlobalData.FOLK);
					String BirthDay = PassengerActivity.engineDemo.GetFieldString(GlobalData.BIRTHDAY);
					String Address = PassengerActivity.engineDemo.GetFieldString(GlobalData.ADDRESS);
					String CardNum = PassengerActivity.engineDemo.GetFieldString(GlobalData.NUM);
					String issue = PassengerActivity.engineDemo.GetFieldString(GlobalData.issue);
					String period = PassengerActivity.engineDemo.GetFieldString(GlobalData.period);
					byte[] hdata = Demo.GetHeadImgBuf();
					int size = Demo.GetHeadImgBufSize();
					cardInfo.setName(name);
					cardInfo.setSex(sex);
					cardInfo.setFolk(folk);
					cardInfo.setAddress(Address);
					cardInfo.setCardNum(CardNum);
					// Characters 6 to 13 of the card number (the 8-digit yyyyMMdd date in an
					// 18-digit resident ID number) are reformatted into the birthday. If the
					// number is too short or the conversion throws, the birthday read by OCR is
					// used instead. An empty number leaves the birthday unset.
					try{
						if(!TextUtils.isEmpty(CardNum)){
							String str = CardNum.substring(6, 14);
							cardInfo.setBirthDay(TimeUtils.getUnfotmattedTime(str, "yyyyMMdd", "yyyy年MM月dd日"));
						}
					}catch(Exception e){
						cardInfo.setBirthDay(BirthDay);
					}
					cardInfo.setIssue(issue);
					cardInfo.setPeriod(period);
					cardInfo.setImagePath(recogImagePath);
					// The head photo is decoded only when the engine returns both a positive size
					// and a non-empty buffer, and only size bytes of the buffer are decoded.
					if( (size > 0) && (hdata != null) && (hdata.length > 0 )){
						cardInfo.setHeadBit(BitmapFactory.decodeByteArray(hdata, 0, size));
					}
					// When a head photo exists, a separate thread writes it as a quality-20 JPEG
					// to recogImagePath, the path stored in cardInfo. finish() below does not wait
					// for that write.
					if (cardInfo.getHeadBit() != null) {
						new Thread(new Runnable(){

							@Override
							public void run() {
								try {
									File file = new File(recogImagePath);
									if (!file.exists()) {
										file.createNewFile();
									}
									BufferedOutputStream bos = new BufferedOutputStream(
											new FileOutputStream(file));
									cardInfo.getHeadBit().compress(
											Bitmap.CompressFormat.JPEG, 20, bos);
									bos.flush();
									bos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						}).start();
						
					}
				
					// setResult must come before finish so the caller receives RESULT_OK; finish
					// also frees the camera and the bitmaps.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// On failure the activity stays open: the spinner and layer are removed so the
					// screen takes touches again.
					messageLoading.setVisibility(View.GONE);
					rotateAnimation.cancel();
					disableView.setVisibility(View.GONE);
					
					cardInfo.setNull();
				}
			}

		}, 1);
	}
	
	@Override
	protected void onStop() {
		// Frees the captured frame, and takes it off the image view, when the screen is no longer
		// visible; onStart then shows capture mode, so no review state still expects the frame.
		super.onStop();
		backImageView.setImageDrawable(null);
		if (bitmap != null) {//用完后释放旧的
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Sets JPEG capture at quality 100 and the stored preview and picture sizes (when set),
		// binds the preview to this surface and starts it. If binding fails with IOException, the
		// camera is released and set to null so that the null checks elsewhere skip it.
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				
				// 图片格式为jpg
				parameters.setPictureFormat(ImageFormat.JPEG);

				// 设置图片的质量
				parameters.setJpegQuality(100);
				int preWidth = readIntPreferences("HolderCameraActivity", "preWidth");
		        int preHeight = readIntPreferences("HolderCameraActivity", "preHeight");
		        int picWidth = readIntPreferences("HolderCameraActivity", "picWidth");
		        int picHeight = readIntPreferences("HolderCameraActivity", "picHeight");
				if (preWidth != 0 && preHeight != 0) {
					parameters.setPreviewSize(preWidth, preHeight);
				}
				if (picWidth != 0 && picHeight != 0) {
					parameters.setPictureSize(picWidth, picHeight);
				}
				// A camera opened again after the surface came back keeps the flash that was on.
				if (light_off.getVisibility() == View.VISIBLE) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}

				camera.setParameters(parameters);

				camera.setPreviewDisplay(holder);

				// 开始图像预览
				camera.startPreview();
				camera.autoFocus(mAutoFocusCallback);
			} catch (IOException e) {
				// 释放资源
				camera.release();
				camera = null;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the saved recognition image with message below it in a popup half the screen wide. It
	 * looks first for recogImagePath + ".jpg" and then for recogImagePath itself; when neither
	 * file exists only the text is shown. The image height is half the screen width times its
	 * height/width ratio, capped at 0.75: on a 1920-wide screen a 750x130 strip gets 960x166 and a
	 * 1280x960 photo gets 960x720.
	 */
	public void displayPopuWindow( String message){
		String cutSavePath = recogImagePath + ".jpg";
		File file = new File(cutSavePath);
		if(file.exists()){
			try {
				// The previous popup image is recycled before the next one is decoded.
				if(new_bitmap != null){
					if(!new_bitmap.isRecycled()){
						new_bitmap.recycle();
					}
					new_bitmap = null;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inPurgeable with inInputShareable lets older Android versions drop the pixels
				// under memory pressure and decode them again later; newer versions ignore both
				// options.
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				FileInputStream in = new FileInputStream(file);
				new_bitmap = BitmapFactory.decodeStream(in, null, opts);
				in.close();
				int bitmap_width = new_bitmap.getWidth();
				int bitmap_height = new_bitmap.getHeight();
				float height_width = bitmap_height / (float)bitmap_width;
				if(height_width > 0.75){
					height_width = (float) 0.75;
				}
				int layout_height = (int) (width*0.5*height_width);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(width*0.5), layout_height);
				lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				resultImage.setLayoutParams(lParams);
				resultImage.setBackgroundDrawable(new BitmapDrawable(new_bitmap));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			file = new File(recogImagePath);
			if(file.exists()){
				try {
					if(new_bitmap != null){
						if(!new_bitmap.isRecycled()){
							new_bitmap.recycle();
						}
						new_bitmap = null;
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inInputShareable = true;
					opts.inPurgeable = true;
					FileInputStream in = new FileInputStream(file);
					new_bitmap = BitmapFactory.decodeStream(in, null, opts);
					in.close();
					int bitmap_width = new_bitmap.getWidth();
					int bitmap_height = new_bitmap.getHeight();
					float height_width = bitmap_height / (float)bitmap_width;
					if(height_width > 0.75){
						height_width = (float) 0.75;
					}
					int layout_height = (int) (width*0.5*height_width);
					RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(width*0.5), layout_height);
					lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					resultImage.setLayoutParams(lParams);
					resultImage.setBackgroundDrawable(new BitmapDrawable(new_bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		resultTextView.setText(message);
		int popuWindowWidth = (int) (width * 0.5);
		// A new PopupWindow is built on each call around the same inflated view. It is given a
		// background and made focusable and outside-touchable, so a tap outside closes it.
		popuWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		popuWindow.setBackgroundDrawable(color);
		popuWindow.setWidth(popuWindowWidth);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		popuWindow.showAtLocation(surfaceView, Gravity.LEFT, 105, height);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request 113. It shrinks the image at recogImagePath + ".jpg" to 856x540 and
		// recompresses it at quality 20 in place, puts the screen back into capture mode with the
		// flash-on button shown, then reads the engine status codes from the result.
		if(requestCode == 113 && resultCode == Activity.RESULT_OK){	
			String cutSavePath = recogImagePath + ".jpg";
			ImageUtils.save2File(ImageUtils.compressImage2Stream(ImageUtils.scaleImage(cutSavePath, 856, 540), 20), cutSavePath);
			
			takepic.setVisibility(View.VISIBLE);
			reset.setVisibility(View.INVISIBLE);
			back.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.INVISIBLE);
			light_on.setVisibility(View.VISIBLE);
			light_off.setVisibility(View.INVISIBLE);
			light_on_off_text.setText("开闪光灯");
			showPhotoFrame();
			
			// -100000 marks a code that was not returned. Success needs the first three codes to
			// be 0 and ReturnRecogIDCard to be above 0.
			int ReturnAuthority = data.getIntExtra("ReturnAuthority", -100000);// 是否授权，返回0表示授权成功，其它失败
			int ReturnInitIDCard = data.getIntExtra("ReturnInitIDCard", -100000);// 是否初试化成功，返回0表示初试化成功，其它失败
			int ReturnLoadImageToMemory = data.getIntExtra("ReturnLoadImageToMemory", -100000);// 是否载入图像成功，返回0表示载入图像成功，其它失败
			int ReturnRecogIDCard = data.getIntExtra("ReturnRecogIDCard", -100000);// 是否识别成功，返回大于0的值表示识别成功，其它失败
			if (0 == ReturnAuthority && 0 == ReturnInitIDCard
					&& 0 == ReturnLoadImageToMemory && ReturnRecogIDCard > 0) {
				String result = "";
				String[] fieldname = (String[]) data.getSerializableExtra("GetFieldName");// 字段类型
				String[] fieldvalue = (String[]) data.getSerializableExtra("GetRecogResult");// 字段值
				if (fieldname != null) {
					int count = fieldname.length;
					// The field lists are read from index 1: index 0 is skipped, and entries with
					// a null name are left out.
					for (int i = 1; i < count; i++) {
						if (fieldname[i] != null) {
							result = result + fieldname[i] + ":" + fieldvalue[i] + ";\n";
						}
					}
				}
				// This path returns the recognized values as a String array extra together with
				// the saved image path, whereas the OCR path fills cardInfo.
				Intent i = new Intent();
				i.putExtra("cardInfo", fieldvalue);
				i.putExtra("imgPath", cutSavePath);
				setResult(Activity.RESULT_OK, i);
				finish();
			} else {
				// Reports only the first failing stage, checked in the order authority, init,
				// image load, recognition. For example, codes 0, 0, 3 give the retry message for
				// image loading with code 3. A missing authority code is reported as not
				// recognized.
				String string = "";
				if (ReturnAuthority == -100000) {// 未识别
					string = "未识别" + "   " + "代码： " + ReturnAuthority;
				} else if (ReturnAuthority != 0) {// 激活失败
					string = "激活失败" + " 代码：" + ReturnAuthority;
				} else if (ReturnInitIDCard != 0) {// 初试化失败
					string = "识别初始化失败" + " 代码：" + ReturnInitIDCard;
				} else if (ReturnLoadImageToMemory != 0) {// 加载图像失败
					if (ReturnLoadImageToMemory == 3) {
						string = "识别载入图像失败，请重新识别" + " 代码："+ ReturnLoadImageToMemory;
					} else if (ReturnLoadImageToMemory == 1) {
						string = "识别载入图像失败，识别初始化失败,请重试" + " 代码："+ ReturnLoadImageToMemory;
					} else {
						string = "识别载入图像失败" + " 代码：" + ReturnLoadImageToMemory;
					}
				} else if (ReturnRecogIDCard != 0) {
					string = "识别失败"+ " 代码：" + ReturnRecogIDCard;
				}
				MToast.show(string);
			}
		}
	}
	
	/**
	 * Reads one int from a private preferences file and returns 0 when the key is absent; callers
	 * treat 0 as unset.
	 */
	protected int readIntPreferences(String perferencesName, String key) {
		SharedPreferences preferences = getSharedPreferences(perferencesName,Context.MODE_PRIVATE);
		int result = preferences.getInt(key, 0);
		return result;
	}
	
	/**
	 * Frees the camera, the shutter tone and both bitmaps whenever the activity finishes, whatever
	 * path calls it. surfaceDestroyed also releases the camera through cameraFree, and
	 * surfaceCreated opens it again when the surface comes back.
	 */
	@Override
	public void finish(){
		super.finish();
		cameraFree();
		if(tone != null){
			tone.release();
			tone = null;
		}
		if(new_bitmap != null){
			if(!new_bitmap.isRecycled()){
				new_bitmap.recycle();
			}
			new_bitmap = null;
		}
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap = null;
		}

	}
	/**
	 * Releases and clears this activity's camera. If that release throws, it releases the camera
	 * held in IDCardHolderTool.mCamera instead.
	 */
	private void cameraFree() {						// 释放相机
		try {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		} catch (Exception camera_exception) {
			camera_exception.printStackTrace();
			if( IDCardHolderTool.mCamera != null ){
				IDCardHolderTool.mCamera.release();
				IDCardHolderTool.mCamera = null;
			}
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera only when none is held, and records it in
		// IDCardHolderTool.mCamera. If opening fails, for example because an earlier instance
		// still holds the device, the shared camera is released and opening is tried once more; if
		// that fails too, camera stays null.
		if (camera == null) {
			try {
				camera = Camera.open();
				IDCardHolderTool.mCamera = camera;
			}catch (Exception e) {
				e.printStackTrace();
				if( IDCardHolderTool.mCamera != null ){
					IDCardHolderTool.mCamera.release();
					IDCardHolderTool.mCamera = null;
					try {
						camera = Camera.open();
						IDCardHolderTool.mCamera = camera;
					} catch (Exception retry_exception) {
						retry_exception.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraFree();
	}
	/**
	 * Key events get the default handling, so Back ends the activity through the finish() override
	 * above.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
