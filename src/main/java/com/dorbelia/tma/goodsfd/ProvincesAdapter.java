package com.dorbelia.tma.goodsfd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.ui.province;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份带城市列表时每个城市一行，否则每个省份一行。getItem 返回该行的 City 或 province。
 */
public class ProvincesAdapter extends BaseAdapter {

    private Context context;
    private List<Object> rows = new ArrayList<Object>();

    public ProvincesAdapter(Context context, List<province> provinces) {
        this.context = context;
        if (provinces != null) {
            for (province p : provinces) {
                if (p.getCity() != null) {
                    rows.addAll(p.getCity());
                } else {
                    rows.add(p);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_province, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object row = rows.get(position);
        if (row instanceof City) {
            holder.name.setText(((City) row).getName());
        } else {
            holder.name.setText(((province) row).getName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
