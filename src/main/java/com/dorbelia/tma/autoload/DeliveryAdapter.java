package com.dorbelia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.DeliveryListActivity;
import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.view.Delivery;

import java.util.List;

/**
 * 调度单列表的行。context 须为 DeliveryListActivity（点击时强转）。
 */
public class DeliveryAdapter extends BaseAdapter {

	private List<Delivery> items;

	private Context context;

	public DeliveryAdapter(Context context, List<Delivery> items) {
		this.context = context;
		this.items = items;
	}

	public void addItem(Delivery item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void modifyItem(List<Delivery> item) {
		items = item;
		notifyDataSetChanged();
	}

	/**
	 * 用同一 deliveryId 的新数据替换该行
	 */
	public void updateItem(Delivery item) {
		if (item == null || item.getDeliveryId() == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			if (item.getDeliveryId().equals(items.get(i).getDeliveryId())) {
				items.set(i, item);
			}
		}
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
		return arg0;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_delivery, null);
			holder = new ViewHolder();
			holder.deliveryItem = (LinearLayout) convertView.findViewById(R.id.delivery_item);
			holder.deliveryNo = (TextView) convertView.findViewById(R.id.delivery_no);
			holder.deliveryStatus = (TextView) convertView.findViewById(R.id.delivery_status);
			holder.deliveryRoute = (TextView) convertView.findViewById(R.id.delivery_route);
			holder.deliveryGoods = (TextView) convertView.findViewById(R.id.delivery_goods);
			holder.deliveryVehicle = (TextView) convertView.findViewById(R.id.delivery_vehicle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Delivery delivery = items.get(position);

		holder.deliveryNo.setText("调度单[" + delivery.getDeliveryId() + "]");
		holder.deliveryRoute.setText(orEmpty(delivery.getStartPlate(), "--") + " → " + orEmpty(delivery.getEndPlate(), "--"));

		String goods = orEmpty(delivery.getGoodTypeName(), "未指定");
		if (delivery.getProdDesc() != null && !"".equals(delivery.getProdDesc())) {
			goods += "(" + delivery.getProdDesc() + ")";
		}
		holder.deliveryGoods.setText("货物:" + goods);
		holder.deliveryVehicle.setText("车辆:" + orEmpty(delivery.getVehicleNum(), "--")
				+ "  司机:" + orEmpty(delivery.getDriverName(), "--"));

		if (delivery.getStatusDis() != null && !"".equals(delivery.getStatusDis())) {
			holder.deliveryStatus.setText(delivery.getStatusDis());
		} else {
			holder.deliveryStatus.setText(statusText(delivery.getStatus()));
		}

		// 点击时再取 items.get(position)，modifyItem 之后取的是新列表的行
		holder.deliveryItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((DeliveryListActivity) context).showDeliveryDetail(new Intent(), items.get(position));
			}
		});

		return convertView;
	}

	private static String orEmpty(String text, String empty) {
		return text == null || "".equals(text) ? empty : text;
	}

	private static String statusText(String status) {
		if ("10".equals(status)) {
			return "待取单";
		} else if ("20".equals(status)) {
			return "待装货";
		} else if ("30".equals(status)) {
			return "待收货";
		} else if ("90".equals(status)) {
			return "已完成";
		} else if ("00".equals(status)) {
			return "已取消";
		}
		return "";
	}

	class ViewHolder {
		LinearLayout deliveryItem;
		TextView deliveryNo;
		TextView deliveryStatus;
		TextView deliveryRoute;
		TextView deliveryGoods;
		TextView deliveryVehicle;
	}
}
