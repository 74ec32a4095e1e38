/*
 * Tests the resource order list. It covers paging by 20, a failing load-more that recovers,
 * refresh, removing a taken order's row, searching by end place, the "取单" tab filter and an answer
 * without data. It also checks that a recycled row view renders like a fresh one. Each step
 * changes the backend's "orders" or "sessions" data directly, then triggers the list and asserts
 * on the rows that ResourceAdapter holds.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.autoload.ResourceAdapter;
import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.view.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ResourceListTest extends AppTest {

    /**
     * The list carries a header, so the ResourceAdapter is unwrapped from HeaderViewListAdapter;
     * null is returned until the list has an adapter, so conditions can call this before the first
     * load.
     */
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
        // The first page holds 20 rows, newest first, starting at 2024.
        waitUntil(() -> rows(a) != null && rows(a).getCount() == 20);
        assertEquals(2024, (int) row(a, 0).getPublishId());

        // scrolled to the end, the load-more fails (session gone): the footer says so, then offers more again
        PullableListView lv = (PullableListView) a.findViewById(R.id.content_view);
        // Clearing the sessions makes the next load-more fail. The list is scrolled repeatedly
        // until the footer shows loading, then must show fail and afterwards more again.
        backend.BackendStandIn.db().getJSONObject("sessions").clear();
        waitUntil(() -> {
            lv.scrollListBy(lv.getHeight());
            return a.getString(R.string.loading).equals(DeliveryListTest.footerText(lv));
        });
        waitUntil(() -> a.getString(R.string.fail).equals(DeliveryListTest.footerText(lv)));
        waitUntil(() -> a.getString(R.string.more).equals(DeliveryListTest.footerText(lv)));
        login("staff01");

        // load-more asks from row 20 on: the four remaining orders are appended
        a.onLoad(lv);
        idleFor(1000);
        waitUntil(() -> rows(a).getCount() == 24);
        // Rows 0–19 are 2024 down to 2005, so the four appended rows continue at 2004.
        assertEquals(2004, (int) row(a, 20).getPublishId());

        // refresh reloads all 24 shown rows (toRow = count): a change to the last one shows
        ((JSONObject) backend.BackendStandIn.db().getJSONArray("orders").get(0)).put("billSender", "新货主");
        a.onRefresh((PullToRefreshLayout) a.findViewById(R.id.refresh_view));
        idleFor(1000);
        waitUntil(() -> rows(a).getCount() == 24 && "新货主".equals(row(a, 23).getBillSender()));

        // the detail screen hands back result 22 for a taken order: its row goes
        rows(a).getView(0, null, null).findViewById(R.id.res_list_lx).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        // The row's button starts the detail screen under request code 100 with the row's
        // publishId.
        assertEquals(100, detail.requestCode);
        assertEquals(2024, detail.intent.getIntExtra("publishId", -1));
        shadowOf(a).receiveResult(detail.intent, 22, new Intent().putExtra("publishId", 2024));
        // Result 22 with publishId 2024 removes that row: 24 − 1 = 23 rows, with 2023 now first.
        assertEquals(23, rows(a).getCount());
        assertEquals(2023, (int) row(a, 0).getPublishId());

        // a typed part of the end place (vehicleId field)
        DeliveryListTest.search(a, ResourceSearchActivity.class, c -> DeliveryListTest.type(c.get(), R.id.vehicleId, "石家庄"));
        waitUntil(() -> rows(a).getCount() == 3);
        assertEquals(2018, (int) row(a, 0).getPublishId());

        // end place picked with 选择 (s_3): 天津市; load-more keeps the search
        for (Object o : backend.BackendStandIn.db().getJSONArray("orders")) {
            int id = ((JSONObject) o).getIntValue("publishId");
            // Ids 2002 to 2023 get end place 天津市, 22 orders in all. 2024 keeps its own end place,
            // so the search yields a page of 20 and then 2 more by load-more, in descending order.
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
        // With no match the footer shows finish at once. Adding a match to the backend afterwards
        // and letting things settle must not bring rows, because the list asks for nothing more.
        waitUntil(() -> rows(a).getCount() == 0 && a.getString(R.string.finish).equals(DeliveryListTest.footerText(lv)));
        ((JSONObject) backend.BackendStandIn.db().getJSONArray("orders").get(0)).put("endPlate", "西藏自治区拉萨市");
        DeliveryListTest.settle();
        assertEquals(0, rows(a).getCount());
        assertEquals(a.getString(R.string.finish), DeliveryListTest.footerText(lv));

        // tab "取单" (10) keeps only the order with a staff01 delivery in status 10
        a.findViewById(R.id.catalog_two).performClick();
        waitUntil(() -> rows(a).getCount() == 1);
        assertEquals(2001, (int) row(a, 0).getPublishId());

        // an answer without data empties the list
        a.httpClient = new HttpClientApi(a) {
            @Override
            public void getOrderList(DewellRequestParams params, HttpProcessor processor) {
                Result r = new Result();
                r.setCode(1);
                processor.onSuccess(r);
            }
        };
        a.findViewById(R.id.catalog_one).performClick();
        assertEquals(0, rows(a).getCount());
    }

    /**
     * Each text view contributes its text plus, when non-empty, its colour and fake-bold flag,
     * followed by the visibility of the two take buttons. Any state a reused row keeps from an
     * earlier order therefore shows up in the string.
     */
    private static String shown(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.ifrob, R.id.order_price, R.id.order_weight, R.id.order_qty, R.id.pickup_date}) {
            TextView t = (TextView) row.findViewById(id);
            s.append(t.getText()).append(t.length() == 0 ? "" : " " + t.getCurrentTextColor() + t.getPaint().isFakeBoldText()).append('|');
        }
        return s.append(row.findViewById(R.id.res_list_qd).getVisibility()).append(row.findViewById(R.id.res_list_qd_2).getVisibility()).toString();
    }

    @Test
    public void aRecycledRowShowsWhatAFreshRowShows() {
        // Row 0 is filled from the fullest order, then reused for orders 2 and 3, which lack most
        // fields and differ in status and qbType. Every field row 0 set must be reset to match a
        // freshly built row.
        ResourceAdapter adapter = new ResourceAdapter(app(), JSON.parseArray("[{publishId:1,status:'20',ifRob:'1',price:80,weight:30,"
                + "qty:10,pickupDate:1714521600000},{publishId:2,status:'00'},{publishId:3,status:'30',qbType:'1'}]", ResourceOrd.class));
        View row = adapter.getView(0, null, null);
        for (int i = 1; i < 3; i++) {
            assertEquals(shown(adapter.getView(i, null, null)), shown(adapter.getView(i, row, null)));
        }
    }
}
