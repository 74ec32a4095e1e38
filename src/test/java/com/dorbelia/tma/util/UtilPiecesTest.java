package com.dorbelia.tma.util;

import android.Manifest;
import android.app.*;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.*;

import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.autoload.StaffBillAdapter;
import com.dorbelia.tma.goodsfd.IssueGoodsActivity;
import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.goodsfd.httpapi.*;
import com.dorbelia.tma.view.*;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UtilPiecesTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DewellHttpResponseHandler handler(final List<String> calls) {
        return new DewellHttpResponseHandler() {
            public void onSuccess(Result result) { calls.add("success"); }
            public void onFailure(int code, String msg, String data) { calls.add(code + " " + msg); }
            public void onFinish() { calls.add("finish"); }
        };
    }

    @Test
    public void orderStatusAndStaffBillRows() {
        assertSame(OrderStatus.SAVED, OrderStatus.valueOf((Integer) null));
        assertSame(OrderStatus.SAVED, OrderStatus.valueOf(9));
        assertSame(OrderStatus.DELIVERIED, OrderStatus.valueOf(4));
        assertEquals(-1, OrderStatus.SAVED.getStatusBg());
        assertEquals(-1, OrderStatus.DELETED.getStatusBg());
        assertEquals(R.drawable.order_status_cancel_order_bg, OrderStatus.CANCELED.getStatusBg());
        assertEquals("已取消", OrderStatus.getStatusName(7));
        assertEquals("异常状态", OrderStatus.getStatusName(8));

        StaffBilling full = new StaffBilling();
        full.setGoodTypeDesc("煤炭");
        full.setInitWeight(30.0);
        List<StaffBilling> rows = new ArrayList<StaffBilling>();
        rows.add(full);
        rows.add(new StaffBilling());
        StaffBillAdapter adapter = new StaffBillAdapter(app(), rows);
        ViewGroup parent = new FrameLayout(app());
        View row = adapter.getView(0, null, parent);
        assertEquals("煤炭", text(row, R.id.order_product));
        assertEquals("发单重量:30.0吨", text(row, R.id.init_qt));
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("未指定", text(row, R.id.order_product));
        assertEquals("发单重量:0.0吨", text(row, R.id.init_qt));
        assertEquals("抢单重量:0.0吨", text(row, R.id.saled_weight));
        assertEquals("调度单重量:0.0吨", text(row, R.id.tran_weight));
    }

    @Test
    public void dialogsLargePictureAndPermissionChecks() {
        Activity a = Robolectric.buildActivity(IssueGoodsActivity.class).setup().get();
        final List<String> calls = new ArrayList<String>();

        new ConfirmDialog(a, new ConfirmDialog.editConfirmDialogListener() {
            public void confirmDialog(String weight) { calls.add("weight " + weight); }
        }).editShow("确认到货重量", "1");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.relativ_weight).getVisibility());
        ((EditText) d.findViewById(R.id.edit_shipped_weight)).setText("31.5");
        d.findViewById(R.id.confirm_button).performClick();
        assertFalse(d.isShowing());

        new ConfirmDialog(a, new ConfirmDialog.ConfirmDialogListener() {
            public void confirmDialog() { calls.add("confirm"); }
        }).show("确认取单?");
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.relativ_weight).getVisibility());
        d.findViewById(R.id.confirm_button).performClick();

        new ResultDialog(a, new ResultDialog.BtPosDialogListener() {
            public void resultDialog() { calls.add("btpos cancel"); }
        }, "重试", "取消").show("打印失败");
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.cancel_button).getVisibility());
        assertEquals("取消", text(d.getWindow().getDecorView(), R.id.cancel_button));
        d.findViewById(R.id.cancel_button).performClick();
        new ResultDialog(a, new ResultDialog.ResultDialogListener() {
            public void resultDialog() { calls.add("result"); }
        }, "确定", "取消").show("提交成功");
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.cancel_button).performClick();
        assertFalse(d.isShowing());

        new HintdateDialog(a, new HintdateDialog.UpdateDialogListener() {
            public void updateDialog() { calls.add("hint"); }
        }, "确定").show("请选择日期");
        d = ShadowDialog.getLatestDialog();
        assertEquals("请选择日期", text(d.getWindow().getDecorView(), R.id.dialog_message));
        d.findViewById(R.id.result_button).performClick();
        assertEquals("[weight 31.5, confirm, btpos cancel, hint]", calls.toString());

        ColorDrawable picture = new ColorDrawable(0xFF336699);
        TextView link = new TextView(a);
        new SystemUtil(a, link, picture).clickShowLargePic();
        link.performClick();
        d = ShadowDialog.getLatestDialog();
        ImageView large = (ImageView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(picture, large.getDrawable());

        assertFalse(JurisdictionVisitUtil.jurisdictionStorage(a));
        assertFalse(JurisdictionVisitUtil.jurisdictionCamera(a));
        assertFalse(JurisdictionVisitUtil.jurisdictionMap(a));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(JurisdictionVisitUtil.jurisdictionStorage(a));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(JurisdictionVisitUtil.jurisdictionCamera(a));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(JurisdictionVisitUtil.jurisdictionMap(a));
    }

    @Test
    public void responseHandlerFailureCodes() throws Exception {
        final List<String> calls = new ArrayList<String>();
        new HttpClientApi(app()).getDeliveryList(new DewellRequestParams(), new HttpProcessor() {
            public void onSuccess(Result result) { calls.add("success"); }
            public void onAfterFailure(int code, String msg, String data) { calls.add(code + " " + msg); }
        });
        waitUntil(() -> !calls.isEmpty());
        assertEquals("[99 请先登录]", calls.toString());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        calls.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://testpic.service.example/none.jpg", handler(calls));   // 404
        waitUntil(() -> calls.contains("finish"));
        assertEquals("[-1 网络连接错误, finish]", calls.toString());

        calls.clear();
        client.get("http://app.service.example/download/goodsfd-1.0.1.apk", handler(calls));   // 200, not JSON
        waitUntil(() -> calls.contains("finish"));
        assertEquals("[-2 服务器返回值错误, finish]", calls.toString());
    }
}
