/*
 * Walks DeliveryListActivity through paging, a refused load-more, refresh, search and opening a
 * row, and checks the rows and footer text against the backend data. The helpers read the data
 * adapter wrapped inside the ListView's HeaderViewListAdapter. search and pickPlace drive the
 * search, province and city screens by hand and feed each result back to the list with
 * receiveResult.
 */
package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.view.Delivery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryListTest extends AppTest {

    /**
     * Counts only the data rows of the wrapped adapter, leaving out the footer; it returns -1
     * before any adapter is set, so a wait on a count keeps polling.
     */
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
        // The first page holds 20 rows, ordered from 1024 down to 1005.
        waitUntil(() -> rows(lv) == 20);
        assertEquals(1024, (int) row(lv, 0).getDeliveryId());
        assertEquals(1005, (int) row(lv, 19).getDeliveryId());
        assertEquals(list.getString(R.string.more), footerText(lv));

        // a load-more the server refuses (session gone) shows 加载失败, then leaves the footer ready for another try
        JSONObject sessions = backend.BackendStandIn.db().getJSONObject("sessions"), kept = (JSONObject) sessions.clone();
        sessions.clear();
        // The list is measured and laid out at 480 by 20000 px before the ACTION_UP touch; that
        // touch starts a load-more, which sets the loading text at once.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20000);
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(list.getString(R.string.loading), footerText(lv));
        // The load-more request goes out only after about 1000 ms of Looper time; the footer then
        // shows fail and turns back to more, and the row count stays at 20.
        idleFor(1000);
        waitUntil(() -> list.getString(R.string.fail).equals(footerText(lv)));
        waitUntil(() -> list.getString(R.string.more).equals(footerText(lv)));
        assertEquals(20, rows(lv));
        sessions.putAll(kept);

        // With the sessions restored, onLoad brings the last 4 rows, ending at 1001; a second
        // onLoad finds nothing more and sets the finish text.
        list.onLoad(lv);
        idleFor(1000);
        waitUntil(() -> rows(lv) == 24);
        assertEquals(1001, (int) row(lv, 23).getDeliveryId());
        list.onLoad(lv);
        idleFor(1000);
        waitUntil(() -> list.getString(R.string.finish).equals(footerText(lv)));

        // Changing 1024's status to 00 and refreshing makes row 0 show the new status while all 24
        // rows remain.
        for (Object d : backend.BackendStandIn.db().getJSONArray("deliveries")) {
            if (((JSONObject) d).getIntValue("deliveryId") == 1024) ((JSONObject) d).put("status", "00");
        }
        list.onRefresh((PullToRefreshLayout) list.findViewById(R.id.refresh_view));
        idleFor(1000);
        waitUntil(() -> "00".equals(row(lv, 0).getStatus()));
        assertEquals(24, rows(lv));

        // start place picked with 选择 (s_2): 山西省 -> 大同市
        search(list, DeliverySearchActivity.class, c -> pickPlace(c, R.id.s_2, 3, 1));
        waitUntil(() -> rows(lv) == 4);
        // Only these four deliveries start in 大同, and they keep the list's descending id order.
        int[] fromDatong = {1018, 1011, 1008, 1002};
        for (int i = 0; i < 4; i++) {
            assertEquals(fromDatong[i], (int) row(lv, i).getDeliveryId());
        }

        // Clicking a row's item view starts the detail screen for result with request code 100,
        // carrying that row's deliveryId.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.delivery_item).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, toDetail.requestCode);
        assertEquals(DeliveryDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());
        assertEquals((int) row(lv, 1).getDeliveryId(), toDetail.intent.getIntExtra("deliveryId", -1));

        // an end place with no rows (the form keeps 大同 as start place): the list ends at once
        // and asks for nothing more
        search(list, DeliverySearchActivity.class, c -> type(c.get(), R.id.vehicleId, "拉萨"));
        waitUntil(() -> rows(lv) == 0 && list.getString(R.string.finish).equals(footerText(lv)));
        // A delivery that now matches the end place does not appear: after settle the list still
        // has 0 rows and the finish footer, so no further load went out.
        DeliveryDetailTest.db(1002).put("endPlate", "西藏自治区拉萨市");
        settle();
        assertEquals(0, rows(lv));
        assertEquals(list.getString(R.string.finish), footerText(lv));
    }

    /** Opens a list's search screen, lets fill type or pick, submits it and hands the answer back to the list. */
    static <T extends Activity> void search(Activity list, Class<T> screen, Consumer<ActivityController<T>> fill) {
        list.findViewById(R.id.resource_list_search_button).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(list).getNextStartedActivityForResult();
        // The search screen is started with request code 101 and answers with result code 21; its
        // result intent is handed to the list as the system would deliver it.
        assertEquals(101, toSearch.requestCode);
        ActivityController<T> search = Robolectric.buildActivity(screen, toSearch.intent).setup();
        fill.accept(search);
        search.get().findViewById(R.id.search_submit_button).performClick();
        assertEquals(21, shadowOf(search.get()).getResultCode());
        shadowOf(list).receiveResult(toSearch.intent, 21, shadowOf(search.get()).getResultIntent());
    }

    /** Picks a province and a city row with a 选择 button; the search screen reads the place back in onStart. */
    static void pickPlace(ActivityController<? extends Activity> search, int button, int province, int city) {
        search.get().findViewById(button).performClick();
        ProvincesActivity p = Robolectric.buildActivity(ProvincesActivity.class, shadowOf(search.get()).getNextStartedActivity()).setup().get();
        ((ListView) p.findViewById(R.id.province_list)).performItemClick(null, province, province);
        ListView cities = (ListView) Robolectric.buildActivity(CityActivity.class, shadowOf(p).getNextStartedActivity()).setup().get().findViewById(R.id.list_page);
        // The city row's view is built from the adapter so the click has a view, and the position
        // is passed as both the position and the id.
        cities.performItemClick(cities.getAdapter().getView(city, null, cities), city, city);
        search.pause().stop().restart().resume();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the main Looper for about 4 s, long enough for a load-more (1 s delay) to have gone out and come back twice. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idleFor(200);
            Thread.sleep(50);
        }
    }

    /**
     * The footer is the adapter item right after the data rows, so its position equals rows(lv).
     */
    static String footerText(PullableListView lv) {
        return ((TextView) lv.getAdapter().getView(rows(lv), null, lv).findViewById(R.id.loadstate_tv)).getText().toString();
    }
}
