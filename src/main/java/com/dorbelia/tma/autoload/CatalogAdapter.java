package com.dorbelia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.CatalogActivity;
import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.view.Catalog;

import java.util.List;

/**
 * 货物品种列表，点击一行把该品种交给 CatalogActivity。
 */
public class CatalogAdapter extends BaseAdapter {

	private List<Catalog> items;

	private CatalogActivity catalogActivity;

	public CatalogAdapter(List<Catalog> items, CatalogActivity catalogActivity) {
		this.items = items;
		this.catalogActivity = catalogActivity;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
			convertView = LayoutInflater.from(catalogActivity).inflate(R.layout.item_catalog, null);
			holder = new ViewHolder();
			holder.catalogName = (TextView) convertView.findViewById(R.id.catalog_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.catalogName.setText(items.get(position).getName());
		holder.catalogName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				catalogActivity.returnCatalog(new Intent(), items.get(position));
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView catalogName;
	}
}
