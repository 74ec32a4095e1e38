package com.dorbelia.tma.goodsfd;

import android.content.Intent;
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
        PullableListView lv = (PullableListView) a.findViewById(R.id.content_view);
        a.onLoad(lv);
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

        // a typed part of the end place (vehicleId field)
        DeliveryListTest.search(a, ResourceSearchActivity.class, c -> DeliveryListTest.type(c.get(), R.id.vehicleId, "石家庄"));
        waitUntil(() -> rows(a).getCount() == 3);
        assertEquals(2018, (int) row(a, 0).getPublishId());

        // end place picked with 选择 (s_3): 天津市; load-more keeps the search
        for (Object o : backend.BackendStandIn.db().getJSONArray("orders")) {
            int id = ((JSONObject) o).getIntValue("publishId");
            if (id > 2001 && id < 2024) ((JSONObject) o).put("endPlate", "天津市");
        }
        DeliveryListTest.search(a, ResourceSearchActivity.class, c -> DeliveryListTest.pickPlace(c, R.id.s_3, 1, 0));
        waitUntil(() -> rows(a).getCount() == 20);
        a.onLoad(lv);
        idleFor(1000);
        waitUntil(() -> rows(a).getCount() == 22);
        for (int i = 0; i < 22; i++) {
            assertEquals(2023 - i, (int) row(a, i).getPublishId());
        }

        // an end place with no rows: the list ends at once and asks for nothing more
        DeliveryListTest.search(a, ResourceSearchActivity.class, c -> DeliveryListTest.type(c.get(), R.id.vehicleId, "拉萨"));
        waitUntil(() -> rows(a).getCount() == 0 && a.getString(R.string.finish).equals(DeliveryListTest.footerText(lv)));
        ((JSONObject) backend.BackendStandIn.db().getJSONArray("orders").get(0)).put("endPlate", "西藏自治区拉萨市");
        DeliveryListTest.settle();
        assertEquals(0, rows(a).getCount());
        assertEquals(a.getString(R.string.finish), DeliveryListTest.footerText(lv));

        // tab "取单" (10) keeps only the order with a staff01 delivery in status 10
        a.findViewById(R.id.catalog_two).performClick();
        waitUntil(() -> rows(a).getCount() == 1);
        assertEquals(2001, (int) row(a, 0).getPublishId());
    }
}
