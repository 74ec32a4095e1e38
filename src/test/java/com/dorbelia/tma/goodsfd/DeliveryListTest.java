package com.dorbelia.tma.goodsfd;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.view.Delivery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryListTest extends AppTest {

    private static int rows(PullableListView lv) {
        return lv.getAdapter() == null ? -1 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static Delivery row(PullableListView lv, int i) {
        return (Delivery) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
    }

    @Test
    public void pagesLoadMoreRefreshFilterAndOpenARow() throws Exception {
        login("staff01");
        DeliveryListActivity list = Robolectric.buildActivity(DeliveryListActivity.class).setup().get();
        PullableListView lv = (PullableListView) list.findViewById(R.id.content_view);
        waitUntil(() -> rows(lv) == 20);
        assertEquals(1024, (int) row(lv, 0).getDeliveryId());
        assertEquals(1005, (int) row(lv, 19).getDeliveryId());
        assertEquals(list.getString(R.string.more), footerText(lv));

        list.onLoad(lv);
        idleFor(1000);
        waitUntil(() -> rows(lv) == 24);
        assertEquals(1001, (int) row(lv, 23).getDeliveryId());
        list.onLoad(lv);
        idleFor(1000);
        waitUntil(() -> list.getString(R.string.finish).equals(footerText(lv)));

        for (Object d : backend.BackendStandIn.db().getJSONArray("deliveries")) {
            if (((JSONObject) d).getIntValue("deliveryId") == 1024) ((JSONObject) d).put("status", "00");
        }
        list.onRefresh((PullToRefreshLayout) list.findViewById(R.id.refresh_view));
        idleFor(1000);
        waitUntil(() -> "00".equals(row(lv, 0).getStatus()));
        assertEquals(24, rows(lv));

        list.findViewById(R.id.resource_list_search_button).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(101, toSearch.requestCode);
        DeliverySearchActivity search = Robolectric.buildActivity(DeliverySearchActivity.class, toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.vehicleId)).setText("晋B67890");
        search.findViewById(R.id.search_submit_button).performClick();
        assertEquals(21, shadowOf(search).getResultCode());
        shadowOf(list).receiveResult(toSearch.intent, 21, shadowOf(search).getResultIntent());
        waitUntil(() -> rows(lv) == 12);
        for (int i = 0; i < 12; i++) {
            assertEquals("晋B67890", row(lv, i).getVehicleNum());
        }

        lv.getAdapter().getView(1, null, lv).findViewById(R.id.delivery_item).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, toDetail.requestCode);
        assertEquals(DeliveryDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());
        assertEquals((int) row(lv, 1).getDeliveryId(), toDetail.intent.getIntExtra("deliveryId", -1));
    }

    private static String footerText(PullableListView lv) {
        return ((TextView) lv.getAdapter().getView(rows(lv), null, lv).findViewById(R.id.loadstate_tv)).getText().toString();
    }
}
