/*
 * Lists the cities of one province from a local SQLite table and saves the tapped city to
 * SharedPreferences instead of returning an activity result. The caller passes "p_id", "p_name"
 * and "name" extras. initData must run before initView because the query needs province_id. A tap
 * writes the chosen place under the "data_p" preferences, where DeliverySearchActivity.onStart
 * reads it. The tap then finishes the screen.
 */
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.ui.DbManager;
import com.dorbelia.tma.goodsfd.ui.province;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends Activity implements OnItemClickListener {

    ListView list_v;
    List<City> citys;
    String province_id;
    SQLiteDatabase db;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_use_sql);
        initData();
        initView();
    }

    void initData() {
         intent = getIntent();
        province_id = intent.getStringExtra("p_id");
    }

    void initView() {
        list_v = (ListView) findViewById(R.id.list_page);
        try {
            db = DbManager.init_db(CityActivity.this,
                    true);
            // The ? placeholder binds province_id. If "p_id" was missing, String.valueOf turns
            // null into the text "null", which matches no row.
            String sql = "select * from citys t where  t.[province_id]=?";
            Cursor cus = db.rawQuery(sql, new String[]{String.valueOf(province_id)});
            // citys is only assigned inside the try, so a failure in init_db leaves it null, and
            // that null is handed to the adapter.
            citys = new ArrayList<City>();
                    if (cus.moveToFirst()) {
                        do {
                            City c = new City();
                            c.setId(cus.getString(cus.getColumnIndex("_id")));
                            c.setName(cus.getString(cus.getColumnIndex("name")));
                            citys.add(c);
                        } while (cus.moveToNext());

                    }
                    cus.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // ProvincesAdapter works on provinces, so every city is wrapped into a single province
        // object. The list therefore holds one group.
        List<province> ps = new ArrayList<province>();
        province p = new province();
        p.setCity(citys);
        ps.add(p);
        ProvincesAdapter adapter = new ProvincesAdapter(this, ps);
        list_v.setAdapter(adapter);
        list_v.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
            TextView name = (TextView) view.findViewById(R.id.name);

        SharedPreferences sp = getSharedPreferences("data_p", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String str_s1;
        // A row labelled "直辖市" is saved with an empty city, so only the province name is stored as
        // the place.
        if (name.getText().toString().equals("直辖市")) {
            str_s1 = "";
        } else {
            str_s1 = name.getText().toString();
        }
        // place joins province and city with no separator. For example, p_name "A" and a city "B"
        // give "AB", and the "直辖市" row gives just "A".
        editor.putString("place", intent.getStringExtra("p_name") + str_s1);
        editor.putString("province", intent.getStringExtra("p_name"));
        editor.putString("city", str_s1);
        // "name" is copied back unchanged so that DeliverySearchActivity.onStart knows which
        // search field receives the place.
        editor.putString("name", intent.getStringExtra("name"));
            // commit writes synchronously, so the value is stored before finish returns control to
            // the previous screen.
            editor.commit();
            CityActivity.this.finish();
    }


}
