package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbelia.tma.goodsfd.ui.DbManager;
import com.dorbelia.tma.goodsfd.ui.province;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份列表。点选省份后由 CityActivity 选城市，选好的地点存入 "data_p"，本页返回 RESULT_OK。
 */
public class ProvincesActivity extends Activity {

    private ListView listView;
    private ProvincesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_provinces);
        listView = (ListView) findViewById(R.id.province_list);

        List<province> provinces = new ArrayList<province>();
        SQLiteDatabase db = DbManager.init_db(this, true);
        Cursor cursor = db.rawQuery("select _id, name from provinces order by _id", null);
        while (cursor.moveToNext()) {
            province p = new province();
            p.setId(cursor.getString(0));
            p.setName(cursor.getString(1));
            provinces.add(p);
        }
        cursor.close();
        db.close();

        adapter = new ProvincesAdapter(this, provinces);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                province p = (province) adapter.getItem(position);
                // 清掉上次的选择，返回时据此判断是否选了城市
                getSharedPreferences("data_p", MODE_PRIVATE).edit().remove("place").commit();
                Intent intent = new Intent(ProvincesActivity.this, CityActivity.class);
                intent.putExtra("p_id", p.getId());
                intent.putExtra("p_name", p.getName());
                intent.putExtra("name", getIntent().getStringExtra("name"));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences sp = getSharedPreferences("data_p", MODE_PRIVATE);
        if (requestCode == 0 && sp.getString("place", null) != null) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
