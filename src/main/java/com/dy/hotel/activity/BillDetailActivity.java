/*
 * Shows the line items of one bill. init reads the "orderId" extra set by BillActivity and, if it
 * is present, sends a QueryBillDetail web request that uses the id as the bill id. onWebResponse
 * binds the returned "result" list to the ListView through BillDetailAdapter. When that list is
 * null or empty, it shows a "no data" toast instead. Each row shows the item name, the formatted
 * unit price, the quantity and the formatted total price, and the back button calls onBackPressed.
 */
package com.dy.hotel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.BillDetail;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.util.ArrayList;
import java.util.List;

public class BillDetailActivity extends DActivity{
	
	@ViewInject
	private TextView textBillDetailTitle;

	@ViewInject
	private ListView billDetailList;

	@ViewInject
	private ImageButton btnBillDetailback;
	
	private String orderId;
	
	/**
	 * Last list received from the QueryBillDetail reply; the adapter holds the same list.
	 */
	private List<BillDetail> detailList;
	
	private BillDetailAdapter adapter;
	
	
	@Override
	protected void onWebResponse(boolean responseOk,Methods method, Bundle data) {
		super.onWebResponse(responseOk, method, data);
		if(responseOk){
			switch (method) {
			case QueryBillDetail:
				detailList = new ArrayList<BillDetail>();
				detailList=(List<BillDetail>)data.getSerializable("result");
				// A null or empty result keeps any previous adapter and only shows the toast.
				if(detailList!=null&&detailList.size()>0){
					adapter=new BillDetailAdapter(detailList);
					billDetailList.setAdapter(adapter);
				}else{
					MToast.show("暂无数据");
				}
				break;

			default:
				break;
			}
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as in BillActivity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bill_detail);
		init();
	}

	private void init() {
		orderId = this.getIntent().getStringExtra("orderId");
		// Only null is checked here, so an empty id still sends a request.
		if(orderId!=null){
			requestWeb(Methods.QueryBillDetail, new BillDetail().setBillid(orderId));
		}
		btnBillDetailback.setOnClickListener(listener);
		
	}
	
	/**
	 * Created only from onWebResponse with a non-null list, and getCount relies on that because it
	 * has no null check of its own.
	 */
	class BillDetailAdapter extends BaseAdapter{
		List<BillDetail> bills;
		
		public BillDetailAdapter(List<BillDetail> list) {
			this.bills=list;
		}
		
		@Override
		public int getCount() {
			return bills.size();
		}

		@Override
		public BillDetail getItem(int position) {
			return bills.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows here get no click handler, unlike the bill list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.act_bill_detail_item, parent, false);
				vh = new ViewHolder();
				vh.billDetail_name = (TextView)convertView.findViewById(R.id.billDetail_name);
				vh.billDetail_unitPrice = (TextView)convertView.findViewById(R.id.billDetail_unitPrice);
				vh.billDetail_num = (TextView)convertView.findViewById(R.id.billDetail_num);
				vh.billDetail_totalPrice = (TextView)convertView.findViewById(R.id.billDetail_totalPrice);
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			vh.billDetail_name.setText(getItem(position).getBillname());
			// A null price is read as "0"; both prices must parse as an int before formatting,
			// e.g. "800" reaches StringUtils.formatPrice as 800.
			vh.billDetail_unitPrice.setText(StringUtils.formatPrice
					(Integer.parseInt(getItem(position).getBillunitprice()==null ? 
							"0" : getItem(position).getBillunitprice())));
			// The quantity string is shown as it is, with no formatting.
			vh.billDetail_num.setText(getItem(position).getBillnum());
			vh.billDetail_totalPrice.setText(StringUtils.formatPrice
					(Integer.parseInt(getItem(position).getBilltotalprice()==null ? 
							"0" : getItem(position).getBilltotalprice())));
			
			return convertView;
		}
	}
	
	/**
	 * Same tag-based view cache as in BillActivity, holding the four text fields of a detail row.
	 */
	class ViewHolder{
		private TextView billDetail_name ;
		private TextView billDetail_unitPrice ;
		private TextView billDetail_num ;
		private TextView billDetail_totalPrice ;
	}
	
	
	/**
	 * Only btnBillDetailback triggers onBackPressed; any other id is ignored.
	 */
	OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBillDetailback:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
}
