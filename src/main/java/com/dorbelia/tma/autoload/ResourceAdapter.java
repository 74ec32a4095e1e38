/*
 * Turns a list of ResourceOrd orders into rows of activity_resourceadapter_list_item, reusing
 * recycled rows through a ViewHolder kept on each row's tag. getView rewrites every field on each
 * bind: status, route, product, price, weight, count, amount, pickup time and markers. This way a
 * recycled row keeps nothing from its last order. addItem, modifyItem and removeItem change the
 * backing list and notify the view. Two row sections call back into the context, which must be a
 * ResourceListActivity for their casts to succeed.
 */
package com.dorbelia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.goodsfd.ResourceListActivity;
import com.dorbelia.tma.util.DateTimeUtil;
import com.dorbelia.tma.view.ResourceOrd;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter {

	/**
	 * Kept as passed in, not copied, so addItem also changes the caller's list until modifyItem or
	 * removeItem swaps in another.
	 */
	private List<ResourceOrd> items;

	private Context context;

	private String startOrderRoute = "";
	private String startOrderRouteEnd = "";
	private String endOrderRoute = "";
	private String endOrderRouteEnd = "";

	public ResourceAdapter(Context context,
						   List<ResourceOrd> items) {
		this.context = context;
		this.items = items;

	}

	public void addItem(ResourceOrd item){
		items.add(item);
		notifyDataSetChanged();
	}

	public void modifyItem(List<ResourceOrd> item){
		items = item;
		notifyDataSetChanged();
	}

	/**
	 * Keeps entries whose publishId and priPublishId both differ from item's publishId. Removing
	 * publish "A" therefore also drops every row whose priPublishId is "A". Both ids must be
	 * non-null on each entry. The filtered copy replaces the list, leaving the caller's list as it
	 * was.
	 */
	public void removeItem(ResourceOrd item){
		List<ResourceOrd> ords = new ArrayList<ResourceOrd>();
		if (!items.isEmpty()) {
			for (ResourceOrd ones : items) {
				if (!ones.getPublishId().equals(item.getPublishId()) && !ones.getPriPublishId().equals(item.getPublishId())) {
					ords.add(ones);
				}
			}
		}
		modifyItem(ords);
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
		// Only a newly inflated row looks up its views. Recycled rows take them from the tag.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(
					R.layout.activity_resourceadapter_list_item, null);
			holder = new ViewHolder();
			holder.ifRob = (TextView) convertView.findViewById(R.id.ifrob);
			holder.resList = (LinearLayout) convertView.findViewById(R.id.res_list);
			holder.resListLx = (LinearLayout) convertView.findViewById(R.id.res_list_lx);
			holder.resListQd = (LinearLayout) convertView.findViewById(R.id.res_list_qd);
			holder.resListQd2 = (LinearLayout) convertView.findViewById(R.id.res_list_qd_2);
			holder.res_vc_line = (LinearLayout) convertView.findViewById(R.id.res_vc_line);
			holder.res_vc_layout= (LinearLayout) convertView.findViewById(R.id.res_vc_layout);
			holder.order_product = (TextView) convertView.findViewById(R.id.order_product);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_weight = (TextView) convertView.findViewById(R.id.order_weight);
			holder.order_qty = (TextView) convertView.findViewById(R.id.order_qty);
			holder.order_amount = (TextView) convertView.findViewById(R.id.order_amount);
			holder.pickup_date = (TextView) convertView.findViewById(R.id.pickup_date);
			holder.detachableDis = (TextView) convertView.findViewById(R.id.detachableDis);
			holder.appointCompanyId = (TextView) convertView.findViewById(R.id.appointCompanyId);
			holder.res_list_lx_button = (TextView) convertView.findViewById(R.id.res_list_lx_button);
			holder.res_list_qd_button = (TextView) convertView.findViewById(R.id.res_list_qd_button);
			holder.ding_img = (ImageView) convertView.findViewById(R.id.ding_img);
			holder.orderRouteEnd = (TextView) convertView.findViewById(R.id.order_route_end);
			holder.orderRoute = (TextView) convertView.findViewById(R.id.order_route);
			holder.order_route_rll = (RelativeLayout) convertView.findViewById(R.id.order_route_rll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null plate shows "--". For example, a null end plate with publish id P1 gives the end
		// text "--(P1)".
		String startAdd = "--", endAdd = "--";
		String startOrderAddri = items.get(position).getStartPlate();
		String endOrderAddri = items.get(position).getEndPlate();

		if (startOrderAddri!=null) {
			startAdd = startOrderAddri;
		}
		if (endOrderAddri!=null) {
			endAdd = endOrderAddri;
		}
		// getStatus() must be non-null. For "20", getIfRob() "0" shows the not-grabbed action and
		// hides the grabbed one; any other value does the reverse. Other statuses show neither.
		holder.ifRob.setText("");
		holder.resListQd2.setVisibility(View.GONE);
		holder.resListQd.setVisibility(View.GONE);
		if(items.get(position).getStatus().equals("20") == true){
			if(!items.get(position).getIfRob().equals("0")){
				holder.ifRob.setText("已抢单");
				holder.ifRob.setTextColor(holder.ifRob.getResources().getColor(R.color.green));

				holder.resListQd2.setVisibility(View.GONE);
				holder.resListQd.setVisibility(View.VISIBLE);
			}else{
				holder.ifRob.setText("未抢单");
				holder.ifRob.setTextColor(holder.ifRob.getResources().getColor(R.color.money));

				holder.resListQd2.setVisibility(View.VISIBLE);
				holder.resListQd.setVisibility(View.GONE);

			}
		}
		else if(items.get(position).getStatus().equals("00") == true){
			holder.ifRob.setText("已作废");
			holder.ifRob.setTextColor(holder.ifRob.getResources().getColor(R.color.flag_gray_2));
		}
		else if (items.get(position).getStatus().equals("60") == true){
			holder.ifRob.setText("已终止");
			holder.ifRob.setTextColor(holder.ifRob.getResources().getColor(R.color.flag_gray_2));
		}

		holder.orderRoute.setText(startAdd);
		// getPublishId() must be non-null here.
		holder.orderRouteEnd.setText(endAdd+"("+items.get(position).getPublishId().toString()+")");

		// Product text is the goods type plus up to five characters of prodDesc. For example, type
		// "钢材" with prodDesc "abcdefgh" gives "钢材(abcde)". A null or empty type shows "未指定".
		if(items.get(position).getGoodTypeDesc()==null || "".equals(items.get(position).getGoodTypeDesc())){
			holder.order_product.setText("未指定");
		}else{
			String allDis = items.get(position).getGoodTypeDesc();
			if(items.get(position).getProdDesc()!=null && !"".equals(items.get(position).getProdDesc())){
				String proDis = items.get(position).getProdDesc();
				if(proDis.length()>5){
					proDis= proDis.substring(0, 5);
				}
				allDis += "("+proDis+")";
			}
			holder.order_product.setText(allDis);

		}

		// The layout's plain #424242, so a recycled row drops the red bold price of its last order.
		holder.order_price.setTextColor(Color.rgb(66, 66, 66));
		holder.order_price.getPaint().setFakeBoldText(false);
		// qbType "1" hides the price even when one is set. The same rule hides the amount further
		// down.
		if("1".equals(items.get(position).getQbType())){
			holder.order_price.setText("未公布单价");
		}else{
			if(items.get(position).getPrice()!=null){
				holder.order_price.setText("单价:"+items.get(position).getPrice().toString()+"元/吨");
				holder.order_price.setTextColor(Color.rgb(255, 0, 0));
				holder.order_price.getPaint().setFakeBoldText(true);
			}else{
				holder.order_price.setText("未公布单价");
			}
		}


		if(items.get(position).getWeight()!=null){
			String text = "";
			// detachable "1" labels the weight as a total in red. Any other value gives a plain
			// weight in black.
			if("1".equals(items.get(position).getDetachable())){
				text = "总重量";
				holder.order_weight.setText(text+":"+items.get(position).getWeight().toString()+"吨");
				holder.order_weight.setTextColor(Color.rgb(255, 0, 0));
			}else{
				text = "重量";
				holder.order_weight.setText(text + ":" + items.get(position).getWeight().toString() + "吨");
				holder.order_weight.setTextColor(Color.rgb(0, 0, 0));
			}


		}else{
			holder.order_weight.setText("");
		}

		if(items.get(position).getQty()!=null){
			holder.order_qty.setText("数量:"+items.get(position).getQty().toString()+"件");
		}else{
			holder.order_qty.setText("");
		}

		if("1".equals(items.get(position).getQbType())){
			holder.order_amount.setText("未公布总价");
		}else{

			if(items.get(position).getAmount()!=null){
				holder.order_amount.setText("总价:"+items.get(position).getAmount().toString()+"元");
			}else{
				holder.order_amount.setText("未公布总价");
			}

		}
		if(items.get(position).getPickupDate()!=null){
			String pickupDate = DateTimeUtil.formatMinute(items.get(position).getPickupDate());
			holder.pickup_date.setText("装车时间:"+pickupDate);
		}else{
			holder.pickup_date.setText("");
		}

		// The ding marker shows only for a non-null appointTeamType other than "1". Resource 0
		// clears the image a recycled row may still hold.
		if(items.get(position).getAppointTeamType()!=null){
			if(!"1".equals(items.get(position).getAppointTeamType())){
				holder.ding_img.setImageResource(R.drawable.ding);
			}else{
				holder.ding_img.setImageResource(0);
			}
		}else{

			holder.ding_img.setImageResource(0);
		}

		String ifQuote = "";
		// The quoted tag appears only when the price is hidden (qbType "1") and ifQuote is "1".
		// Otherwise the empty text clears it.
		if("1".equals(items.get(position).getQbType()) && "1".equals(items.get(position).getIfQuote())){
			ifQuote = "(已报价)";
		}
		holder.appointCompanyId.setText(ifQuote);

		holder.resList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


			}
		});

		// Listeners are set on every bind, so a recycled row opens the order at its current
		// position, each time with a fresh Intent.
		holder.resListQd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ResourceListActivity)context).showDeliveryDetail(new Intent(),items.get(position));
			}
		});

		holder.resListLx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ResourceListActivity)context).showResourceOrdDetail(new Intent(),items.get(position));
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's child views, found once at inflation and kept on the row via setTag.
	 */
	class ViewHolder {
		RelativeLayout order_route_rll;
		TextView ifRob;
		LinearLayout resList;
		LinearLayout  resListLx;
		LinearLayout  resListQd;
		LinearLayout  resListQd2;
		LinearLayout res_vc_line;
		LinearLayout res_vc_layout;

		TextView  order_product;
		TextView order_price;
		TextView order_weight;
		TextView order_qty;
		TextView order_amount;
		TextView pickup_date;
		TextView detachableDis;
		TextView appointCompanyId;

		TextView res_list_lx_button;
		TextView res_list_qd_button;
		ImageView ding_img;

		TextView orderRoute;
		TextView orderRouteEnd;
	}

}
