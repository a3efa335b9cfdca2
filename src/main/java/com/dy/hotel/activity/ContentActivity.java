/*
 * Shows one notice passed in the intent under "notice": its title, a subtitle with the publishing
 * unit and reformatted time, an HTML body, and an attachment row only when getHasapp is true. On
 * creation it sends a NOTICERECEIPT request; on success the notice's hzflag is set and saved to
 * the database. Tapping the attachment opens the stored file path, or, if that fails, asks to
 * download it. A NOTICEAPP request is then sent without a progress dialog, and saveApp writes the
 * returned content to a file, stores its path and relabels the link.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.dy.hotel.R;
import com.dy.hotel.base.App;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.entity.Notice;
import com.dy.hotel.service.util.CommonUtils;
import com.dy.hotel.service.util.TimeUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.io.File;
import java.util.List;

/**
 * 
 * @说明 通知详情
 */
public class ContentActivity extends DActivity implements OnClickListener
{
	@ViewInject
	private ImageButton btnContentCancel;
	@ViewInject
	private TextView txtContentTitle;
	@ViewInject
	private TextView txtContentSubtitle;
	@ViewInject
	private TextView txtContentDetail;
	@ViewInject
	private LinearLayout layoutContentApp;
	@ViewInject
	private TextView txtContentFilename;
	@ViewInject
	private TextView txtContentDownload;

	private Notice mNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_content);
		// The caller must put a Notice under "notice"; every following line dereferences it.
		mNotice = (Notice) this.getIntent().getSerializableExtra("notice");
		txtContentTitle.setText(mNotice.getBt());
		// The raw time string is read with the yyyyMMddHHmmss pattern and rewritten in
		// TimeUtils.DEFAULT_PATTERN for display.
		txtContentSubtitle.setText(String.format("发布单位：%1$s | 发布时间：%2$s", mNotice.getUserunit(), TimeUtils.rawToFormat(mNotice.getRq(), "yyyyMMddHHmmss", TimeUtils.DEFAULT_PATTERN)));
		txtContentDetail.setText(Html.fromHtml(mNotice.getNr()));
		if (mNotice.getHasapp())
		{
			txtContentFilename.setText(mNotice.getFilename());
			// Only the visible attachment row gets the listener, so the layoutContentApp case in
			// onClick is reachable only when getHasapp is true.
			layoutContentApp.setOnClickListener(this);
			txtContentDownload.setText(Html.fromHtml("<u>下载</u>"));
		} else
		{
			layoutContentApp.setVisibility(View.GONE);
		}
		btnContentCancel.setOnClickListener(this);

		// 通知内容收据
		requestWeb(Methods.NOTICERECEIPT, new Notice().setRq(mNotice.getRq()).setReciepttime(TimeUtils.getCurrentTime(TimeUtils.RAW_PATTERN)));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnContentCancel:
			this.finish();
			break;
		case R.id.layoutContentApp:
			// openFile returning false is what triggers the download prompt, so a stale or empty
			// file path leads to the same question as a never-downloaded one.
			if (!CommonUtils.openFile(this, mNotice.getFilepath()))
			{
				showDialog("附件", "附件未下载或已不存在\n是否下载？", new OnSweetClickListener()
				{

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog)
					{
						// 获取通知附件
						requestWeb(Methods.NOTICEAPP, new Notice(mNotice.getRq()), false);
						// The request is already queued on the worker pool, so dismissing here
						// does not cancel it.
						sweetAlertDialog.dismissWithAnimation();
					}
				});
			}
		default:
			break;
		}

	}

	@Override
	protected void onWebResponse(boolean requestOk, Methods method, Bundle bundle)
	{
		if (requestOk)
			switch (method)
			{
			case NOTICERECEIPT:
				// The flag is set on the instance shown here, then persisted, so the row reflects
				// the acknowledged receipt.
				mNotice.setHzflag(true);
				App.getDatabase().update(mNotice);
				break;
			case NOTICEAPP:
				// The service result is expected as a serializable list of Notice under "result".
				List<Notice> versions = (List<Notice>) bundle.getSerializable("result");
				saveApp(versions);
			default:
				break;
			}
		else
		{
			// Failures of either request only show the "error" text from the bundle.
			MToast.show(bundle.getString("error"));
		}
	}

	private void saveApp(List<Notice> versions)
	{
		// A null or empty result leaves the file path and the "下载" label unchanged.
		if (versions == null || versions.size() == 0)
			return;
		// Only the first returned entry is written to disk, using its own file name.
		File app = CommonUtils.String2File(versions.get(0).getFilecontent(), versions.get(0).getFilename());
		mNotice.setFilepath(app.getAbsolutePath());
		App.getDatabase().update(mNotice);
		txtContentDownload.setText(Html.fromHtml("<u>打开</u>"));
	}

}
