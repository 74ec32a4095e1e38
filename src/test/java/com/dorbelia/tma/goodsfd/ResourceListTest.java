package com.dorbelia.tma.goodsfd;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.autoload.ResourceAdapter;
import com.dorbelia.tma.view.ResourceOrd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ResourceListTest extends AppTest {

    private static ResourceAdapter rows(ResourceListActivity a) {
        ListView list = (ListView) a.findViewById(R.id.content_view);
        return list.getAdapter() == null ? null
                : (ResourceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static ResourceOrd row(ResourceListActivity a, int i) {
        return (ResourceOrd) rows(a).getItem(i);
    }

    @Test
    public void ordersArePagedFilteredAndATakenOrderDrops() throws Exception {
        login("staff01");
        final ResourceListActivity a = Robolectric.buildActivity(ResourceListActivity.class).setup().get();
        waitUntil(() -> rows(a) != null && rows(a).getCount() == 20);
        assertEquals(2024, (int) row(a, 0).getPublishId());

        // load-more asks from row 20 on: the four remaining orders are appended
        a.onLoad((PullableListView) a.findViewById(R.id.content_view));
        idleFor(1000);
        waitUntil(() -> rows(a).getCount() == 24);
        assertEquals(2004, (int) row(a, 20).getPublishId());

        // refresh reloads all 24 shown rows (toRow = count): a change to the last one shows
        ((JSONObject) backend.BackendStandIn.db().getJSONArray("orders").get(0)).put("billSender", "新货主");
        a.onRefresh((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        idleFor(1000);
        waitUntil(() -> rows(a).getCount() == 24 && "新货主".equals(row(a, 23).getBillSender()));

        // the detail screen hands back result 22 for a taken order: its row goes
        rows(a).getView(0, null, null).findViewById(R.id.res_list_lx).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, detail.requestCode);
        assertEquals(2024, detail.intent.getIntExtra("publishId", -1));
        shadowOf(a).receiveResult(detail.intent, 22, new Intent().putExtra("publishId", 2024));
        assertEquals(23, rows(a).getCount());
        assertEquals(2023, (int) row(a, 0).getPublishId());

        // search by end place (vehicleId field)
        a.findViewById(R.id.resource_list_search_button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, search.requestCode);
        ResourceSearchActivity s = Robolectric.buildActivity(ResourceSearchActivity.class, search.intent).setup().get();
        ((EditText) s.findViewById(R.id.vehicleId)).setText("石家庄");
        s.findViewById(R.id.search_submit_button).performClick();
        assertEquals(21, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(search.intent, 21, shadowOf(s).getResultIntent());
        waitUntil(() -> rows(a).getCount() == 3);
        assertEquals(2018, (int) row(a, 0).getPublishId());

        // tab "取单" (10) keeps only the order with a staff01 delivery in status 10
        a.findViewById(R.id.catalog_two).performClick();
        waitUntil(() -> rows(a).getCount() == 1);
        assertEquals(2001, (int) row(a, 0).getPublishId());
    }
}
