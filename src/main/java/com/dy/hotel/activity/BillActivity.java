/*
 * Shows the bills of one room as a list. onCreate sets the layout and calls init, which reads the
 * room number from the launching Intent and, when it is non-empty, sends a QueryBillList web
 * request. onWebResponse takes the "result" list from the reply bundle and binds it to the
 * ListView through BillAdapter. Each row shows payer, bill type, pay type, date and a formatted
 * total, with an icon chosen by bill type. Tapping a row opens BillDetailActivity with that bill's
 * id passed as "orderId".
 */
package com.dy.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.hotel.R;
import com.dy.hotel.service.entity.Bill;
import com.dy.hotel.service.entity.Methods;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.ViewInject;
import com.framework.context.widget.MToast;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends DActivity{

	@ViewInject
	private ImageButton btnBillback;
	
	@ViewInject
	private ListView bill_listview;
	
	private BillAdapter adapter;
	
	/**
	 * Room whose bills are listed, read once in init from the "roomNo" extra.
	 */
	private String roomNo;
	
	private List<Bill> list;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android refuses window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bill);
		init();
	}

	private void init() {
		roomNo = this.getIntent().getStringExtra("roomNo");
		// With a null or empty room number no request is sent, so the list stays empty and no
		// toast appears either.
		if(roomNo != null && !"".equals(roomNo)){
			requestWeb(Methods.QueryBillList, new Bill().setRoomno(roomNo));
		}
		btnBillback.setOnClickListener(listener);
	}
	
	@Override
	protected void onWebResponse(boolean responseOk,Methods method, Bundle data) {
		super.onWebResponse(responseOk, method, data);
		// Failed responses get no handling here beyond the superclass call.
		if(responseOk){
			switch (method) {
			case QueryBillList:
				list = new ArrayList<Bill>();
				list=(List<Bill>)data.getSerializable("result");
				// A missing or empty result leaves any earlier adapter in place and shows a "no
				// data" toast rather than clearing the list.
				if(list!=null&&list.size()>0){
					adapter=new BillAdapter(list);
					bill_listview.setAdapter(adapter);
				}else{
					MToast.show("暂无数据");
				}
				break;

			default:
				break;
			}
			
		}
	}
	
	/**
	 * Holds a row's child views in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		ImageView img;
		
		TextView txtBillMain;
		TextView txtPayType;
		TextView txtTotal;	
		TextView txtPayData;
	}
	
	class BillAdapter extends BaseAdapter{
		List<Bill> bills;
		public BillAdapter(List<Bill> list) {
			this.bills = list;
		}
		
		@Override
		public int getCount() {
			return bills==null ? 0 : bills.size();
		}

		@Override
		public Bill getItem(int position) {
			return bills.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.act_bill_item, parent, false);
				vh = new ViewHolder();
				vh.img = (ImageView)convertView.findViewById(R.id.billImg);
				vh.txtBillMain = (TextView)convertView.findViewById(R.id.txtBill_mainMessage);
				vh.txtPayType = (TextView)convertView.findViewById(R.id.bill_payType);
				vh.txtTotal = (TextView)convertView.findViewById(R.id.txtBillTotal);
				vh.txtPayData = (TextView)convertView.findViewById(R.id.bill_date);
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			vh.txtBillMain.setText(getItem(position).getPayname()+"-"+getItem(position).getBilltype());
			vh.txtPayType.setText(getItem(position).getPaytype());
			vh.txtPayData.setText(getItem(position).getPaydeta());
			// A null total is read as "0"; the string must parse as an int before
			// StringUtils.formatPrice gets it, and the result is prefixed with the yuan sign, e.g.
			// "1500" is passed on as 1500.
			vh.txtTotal.setText("￥"+StringUtils.formatPrice(Integer.parseInt(getItem(position).getTotalprice()==null ?
					"0" : getItem(position).getTotalprice())));
			// Picks the icon by exact bill-type string: deposit, deposit refund and checkout each
			// get their own drawable, and any other value, null included, gets the error image.
			if("押金".equals(getItem(position).getBilltype())){
				vh.img.setBackgroundResource(R.drawable.img_deposit);
			}else if("退押金".equals(getItem(position).getBilltype())){
				vh.img.setBackgroundResource(R.drawable.img_returnmoney);
			}else if("退宿".equals(getItem(position).getBilltype())){
				vh.img.setBackgroundResource(R.drawable.img_roomfee);
			}else{
				vh.img.setBackgroundResource(R.drawable.img_billerror);
			}
			
			// A fresh listener is set on every bind, so a recycled row opens the bill at its
			// current position rather than the one it was first inflated for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BillActivity.this, BillDetailActivity.class);
					intent.putExtra("orderId", getItem(position).getBillid());
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Shared handler for the back button; only the btnBillback id calls onBackPressed.
	 */
	OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBillback:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
}
