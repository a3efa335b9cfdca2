/*
 * Shows the image file whose path arrives in the "path" extra in a zoomable TouchImageView.
 */
package com.dy.hotel.activity;

import android.net.Uri;
import android.os.Bundle;

import com.dy.hotel.R;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.view.TouchImageView;

import java.io.File;

/**
 * 查看大图页面
 */
public class ImageActivity extends DActivity {

	@ViewInject
	private TouchImageView img_act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_img);
		// The "path" extra must be a readable local file path, because the image is loaded through
		// a file Uri.
		img_act.setImageURI(Uri.fromFile(new File(getIntent().getStringExtra("path"))));
	}
}
