/*
 * Supplies rows for a list of StaffBilling records. Each row shows the goods type and three
 * weights in tonnes. getView inflates activity_staff_bill_item only when no row can be reused, and
 * keeps the looked-up views in a ViewHolder on the row's tag. The list given to the constructor is
 * kept as is, so addItem appends to the caller's list, while modifyItem replaces it. Both refresh
 * the view.
 */
package com.dorbelia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.view.StaffBilling;

import java.util.List;

public class StaffBillAdapter extends BaseAdapter {

	private List<StaffBilling> items;

	private Context context;

	public StaffBillAdapter(Context context,
			List<StaffBilling> items) {
		this.context = context;
		this.items = items;

	}

	public void addItem(StaffBilling item){
		items.add(item);
		notifyDataSetChanged();
	}

	public void modifyItem(List<StaffBilling> item){
		items = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position serves as its id.
		return arg0;
	}

	@SuppressLint( { "ViewHolder", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a newly inflated row looks up its views. A recycled row takes them from its tag.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(
					R.layout.activity_staff_bill_item, null);
			holder = new ViewHolder();
			holder.resList = (LinearLayout) convertView.findViewById(R.id.res_list);
			holder.order_product = (TextView) convertView.findViewById(R.id.order_product);
			holder.init_qt = (TextView) convertView.findViewById(R.id.init_qt);
			holder.saled_weight = (TextView) convertView.findViewById(R.id.saled_weight);
			holder.tran_weight = (TextView) convertView.findViewById(R.id.tran_weight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty goods type shows "未指定".
		if(items.get(position).getGoodTypeDesc()==null || "".equals(items.get(position).getGoodTypeDesc())){
			holder.order_product.setText("未指定");
		}else{
			holder.order_product.setText(items.get(position).getGoodTypeDesc());
		}

		// A null weight shows 0.0 instead of blank. Each of the three labels is always written, so
		// a recycled row never keeps the previous record's numbers.
		if(items.get(position).getInitWeight()!=null){
			holder.init_qt.setText("发单重量:"+items.get(position).getInitWeight().toString()+"吨");
		}else{
			holder.init_qt.setText("发单重量:0.0吨");
		}

		if(items.get(position).getSaledWeight()!=null){
			holder.saled_weight.setText("抢单重量:"+items.get(position).getSaledWeight().toString()+"吨");
		}else{
			holder.saled_weight.setText("抢单重量:0.0吨");
		}

		if(items.get(position).getTranWeight()!=null){
			holder.tran_weight.setText("调度单重量:"+items.get(position).getTranWeight().toString()+"吨");
		}else{
			holder.tran_weight.setText("调度单重量:0.0吨");
		}

		return convertView;
	}

	/**
	 * Caches a row's child views on its tag so reuse skips findViewById.
	 */
	class ViewHolder {
		LinearLayout resList;
		TextView  order_product;
		TextView wb_bill_info;
		ImageView docu_source;
		TextView statusDis;
		TextView  orderRoute;
		RelativeLayout wb_bill_info_rl;

		TextView init_qt;
		TextView saled_weight;
		TextView tran_weight;
		TextView order_price;
		TextView order_weight;
		TextView order_qty;
		TextView order_amount;
		TextView pickup_date;

	}

}
