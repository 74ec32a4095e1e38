/*
 * Shows a list of catalogs received from the caller and returns the picked one as the activity
 * result. The caller puts a List of Catalog under the "list" extra. CatalogAdapter is given this
 * activity so that a row can call returnCatalog, which sends back the name and id with result code
 * 21 and closes the screen.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dorbelia.tma.autoload.CatalogAdapter;
import com.dorbelia.tma.view.Catalog;

import java.util.List;

public class CatalogActivity extends BaseActivity {
    private ListView list_view;
    private CatalogAdapter catalogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        list_view = (ListView) findViewById(R.id.list_view);
        List<Catalog> list = (List<Catalog>) getIntent().getSerializableExtra("list");
        catalogAdapter = new CatalogAdapter(list, this);
        list_view.setAdapter(catalogAdapter);

    }

    /**
     * Does nothing when catalog is null, so the screen stays open. Otherwise the id is sent as a
     * String through concatenation, so an id of 7 arrives as "7".
     */
    public void returnCatalog(Intent intent, Catalog catalog) {
        if (catalog != null) {
            Intent mIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("name", catalog.getName());
            bundle.putString("id",catalog.getId()+"");
            mIntent.putExtras(bundle);
            // 设置结果，并进行传送
            CatalogActivity.this.setResult(21, mIntent);
            finish();
        }
    }
}
