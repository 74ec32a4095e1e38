/*
 * Drives the order-publishing screen, MultiWayActivity, end to end under Robolectric. The first
 * test picks start and end cities through ProvincesActivity and CityActivity, takes a commodity
 * from CatalogActivity, fills the form and confirms the price dialog. It then checks the order row
 * appended to the backend's "orders" array and that ResourceListActivity lists it first.
 * PlaceGeocoder answers geocoding by place name, so the stored coordinates show which name was
 * geocoded for which end. The second test walks the validation toasts in their fixed order and
 * checks how the amount fields filter typed input.
 */
package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.view.ResourceOrd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = MultiWayTest.PlaceGeocoder.class)
public class MultiWayTest extends AppTest {

    /** The host's geocoder, answering per place (ShadowGeocoder's answers are per instance). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            Address place = new Address(Locale.CHINA);
            place.setLatitude(name.contains("太原") ? 37.87 : 39.13);
            place.setLongitude(name.contains("太原") ? 112.55 : 117.2);
            listener.onGeocode(Collections.singletonList(place));
        }
    }

    /**
     * The field is found by its resource name through getIdentifier, so field lists can be plain
     * strings; a name with no matching view makes the cast-and-set throw.
     */
    private static void type(Activity a, String id, String value) {
        ((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a province (by row) and its first city through ProvincesActivity and CityActivity (DbManager's rows). */
    private static void pickCity(MultiWayActivity m, int button, int request, int province, int cityCount) {
        // The button starts ProvincesActivity for a result under `request` (0 for the sending
        // city, 1 for the receiving one). The province list must hold all 34 rows, and clicking
        // row `province` starts CityActivity with a plain start, whose list must have `cityCount`
        // rows.
        m.findViewById(button).performClick();
        ShadowActivity.IntentForResult toProvinces = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(request, toProvinces.requestCode);
        ProvincesActivity p = Robolectric.buildActivity(ProvincesActivity.class, toProvinces.intent).setup().get();
        ListView provinces = (ListView) p.findViewById(R.id.province_list);
        assertEquals(34, provinces.getAdapter().getCount());
        provinces.performItemClick(null, province, province);
        Intent toCity = shadowOf(p).getNextStartedActivity();
        ListView cities = (ListView) Robolectric.buildActivity(CityActivity.class, toCity).setup().get().findViewById(R.id.list_page);
        assertEquals(cityCount, cities.getAdapter().getCount());
        // Unlike the province click, this passes a real row view built by the adapter for position
        // 0.
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        // Both results travel without data: CityActivity's comes back as RESULT_CANCELED, and the
        // province screen's own result code is forwarded with null. For the later start_city and
        // end_city text check to pass, the chosen city must therefore reach MultiWayActivity by
        // some route other than result extras.
        shadowOf(p).receiveResult(toCity, Activity.RESULT_CANCELED, null);
        shadowOf(m).receiveResult(toProvinces.intent, shadowOf(p).getResultCode(), null);
    }

    @Test
    public void publishedOrderIsStoredAndListed() throws Exception {
        login("staff01");
        final MultiWayActivity m = Robolectric.buildActivity(MultiWayActivity.class).setup().get();
        pickCity(m, R.id.Img_city_send, 0, 3, 11); // 山西省, first city 太原市
        pickCity(m, R.id.Img_city_receive, 1, 1, 1); // 天津市, its one row 直辖市
        assertEquals("山西省太原市 天津市", text(m, R.id.start_city) + " " + text(m, R.id.end_city));

        final Intent[] toCatalog = new Intent[1];
        // The click is retried inside the condition because the catalog intent carries its "list"
        // extra only once the catalog data has arrived. Each attempt takes the next
        // started-for-result intent.
        waitUntil(() -> {
            m.findViewById(R.id.img_catalog).performClick();
            toCatalog[0] = shadowOf(m).getNextStartedActivityForResult().intent;
            return toCatalog[0].getSerializableExtra("list") != null;
        });
        CatalogActivity c = Robolectric.buildActivity(CatalogActivity.class, toCatalog[0]).setup().get();
        ListView catalog = (ListView) c.findViewById(R.id.list_view);
        // Clicking the name of the first catalog row sets the catalog screen's result, which is
        // forwarded with its data so commodity_type reads 煤炭.
        catalog.getAdapter().getView(0, null, catalog).findViewById(R.id.catalog_name).performClick();
        shadowOf(m).receiveResult(toCatalog[0], shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("煤炭", text(m, R.id.commodity_type));

        String[][] fields = {{"shipper", "刘一"}, {"shipper_mobile", "13900000001"}, {"consignee", "陈二"},
                {"consignee_mobile", "13900000002"}, {"description", "动力煤"}, {"edt_piece", "10"},
                {"edt_weight", "12.35"}, {"edt_unit_price", "3.33"}};
        for (String[] f : fields) type(m, f[0], f[1]);
        // a submit cancelled with another start place: the next submit geocodes its own start place
        type(m, "start_city", "大同市");
        m.findViewById(R.id.set_submit).performClick();
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        type(m, "start_city", "山西省太原市");
        m.findViewById(R.id.set_submit).performClick();
        // The total is weight × unit price, rounded to two decimals: 12.35 × 3.33 = 41.1255, shown
        // as 41.13元. The piece count of 10 does not enter it.
        assertEquals("41.13元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_total_price)).getText().toString());
        // Both geocoder answers arrive, start first and then end, before confirming, so the stored
        // coordinates are complete.
        idleFor(100); // the geocoder's answers: start, then end
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));

        // The second test shows the array holds 24 orders beforehand, so the new order is appended
        // at index 24.
        JSONObject o = backend.BackendStandIn.db().getJSONArray("orders").getJSONObject(24);
        String[] keys = {"startPlate", "endPlate", "startProvince", "startCityStr", "endCityStr", "catalogId", "weight",
                "startLatitude", "startLongitude", "endLatitude", "endLongitude"};
        StringBuilder stored = new StringBuilder();
        for (String k : keys) stored.append(o.get(k)).append(' ');
        // The stored values come out as 山西省太原市, 天津市, 山西省, 太原市, an empty endCityStr (hence the
        // double space), catalogId 1 and weight 12.35. The start coordinates are the 太原 answer, so
        // the cancelled 大同市 lookup did not leak into this submit.
        assertEquals("山西省太原市 天津市 山西省 太原市  1 12.35 37.87 112.55 39.13 117.2 ", stored.toString());

        ListView rows = (ListView) Robolectric.buildActivity(ResourceListActivity.class).setup().get().findViewById(R.id.content_view);
        // The list shows a header, so the first data row is read through the wrapped adapter; it
        // must be the order just published.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        ResourceOrd first = (ResourceOrd) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals(o.getInteger("publishId"), first.getPublishId());
    }

    @Test
    public void firstMissingFieldIsReportedAndAmountsKeepTwoDecimals() throws Exception {
        login("staff01");
        MultiWayActivity m = Robolectric.buildActivity(MultiWayActivity.class).setup().get();
        // Each step names the field to type (null means submit the untouched form), its value and
        // the toast expected. The checks run start city, shipper, shipper phone, phone format
        // (seven digits is refused), then end city.
        String[][] steps = {{null, null, "请输入发货城市!"}, {"start_city", "太原市", "请输入发货人!"},
                {"shipper", "刘一", "请输入发货人联系电话!"}, {"shipper_mobile", "1390000", "请输入正确电话号码!"},
                {"shipper_mobile", "13900000001", "请输入收货城市"}};
        for (String[] s : steps) {
            if (s[0] != null) type(m, s[0], s[1]);
            m.findViewById(R.id.set_submit).performClick();
            assertEquals(s[2], ShadowToast.getTextOfLatestToast());
        }
        // A form that fails validation opens no confirm dialog, and after idling the backend still
        // holds 24 orders.
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(500);
        assertEquals(24, backend.BackendStandIn.db().getJSONArray("orders").size());

        type(m, "edt_weight", "12.345");
        type(m, "edt_piece", ".");
        type(m, "edt_unit_price", "05");
        // The expected texts show the filters at work: weight is cut to two decimals (12.345 →
        // 12.34), a lone "." becomes "0.", and "05" is reduced to "0".
        assertEquals("12.34 0. 0", text(m, R.id.edt_weight) + " " + text(m, R.id.edt_piece) + " " + text(m, R.id.edt_unit_price));
    }
}
