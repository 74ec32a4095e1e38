/*
 * Wraps each server action in a call that posts form parameters under an action name and reports
 * back through an HttpProcessor. Every request goes through post, which on failure shows the error
 * message as a short toast on the held context before passing the failure to the caller's
 * onAfterFailure. login adds more steps: an optional progress dialog for the request's lifetime,
 * recording the user with DriverApplication, and storing the credentials in the "staff_info"
 * preferences before the caller's onSuccess runs.
 */
package com.dorbelia.tma.goodsfd.httpapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dorbelia.tma.goodsfd.application.DriverApplication;
import com.dorbelia.tma.goodsfd.ui.CustomProgressDialog;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DewellHttpResponseHandler;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.util.RestClient;
import com.dorbelia.tma.view.Result;

import java.util.Map;

public class HttpClientApi {
    /**
     * Context for the login dialog, the stored preferences and every failure toast.
     */
    private Context context;

    public HttpClientApi(Context context) {
        this.context = context;
    }

    public void login(final Map<String, Object> params, boolean withLoading, String loadingText,
                      final HttpProcessor processor) {
        // With withLoading false no dialog exists, so every dismiss below checks for null.
        final CustomProgressDialog dialog = withLoading ? new CustomProgressDialog(context, loadingText) : null;
        if (dialog != null)
            dialog.show();
        // Credentials are read from the map before sending because the success callback stores
        // these exact values; a non-string value fails here with a ClassCastException.
        final String loginName = (String) params.get("loginName");
        final String password = (String) params.get("password");
        DewellRequestParams requestParams = new DewellRequestParams();
        // The whole map goes out as one "postdata" field built by ConfigUtil.gainPostdata rather
        // than as separate form fields.
        requestParams.put("postdata", ConfigUtil.gainPostdata(params));
        post("login", requestParams, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                if (dialog != null)
                    dialog.dismiss();
                // The dialog closes first, then the login is recorded and saved, and only then
                // does the caller's onSuccess run, so the caller can rely on the stored values.
                DriverApplication.getInstance().userLogin(loginName);
                // 保存用户名和密码，供自动登录使用
                SharedPreferences.Editor editor = context.getSharedPreferences("staff_info", Context.MODE_PRIVATE).edit();
                editor.putString("loginName", loginName);
                editor.putString("password", password);
                // commit writes synchronously, so the values are persisted before the caller is
                // notified.
                editor.commit();
                processor.onSuccess(result);
            }

            @Override
            public void onAfterFailure(int code, String msg, String data) {
                if (dialog != null)
                    dialog.dismiss();
                processor.onAfterFailure(code, msg, data);
            }
        });
    }

    public void getDeliveryList(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.list", params, processor);
    }

    /**
     * Same action as getDeliveryList; the two differ only in name, so any paging or refresh
     * meaning lies in the params the caller builds.
     */
    public void refreshDeliveryList(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.list", params, processor);
    }

    public void getOrderList(DewellRequestParams params, HttpProcessor processor) {
        post("goodsorder.list", params, processor);
    }

    public void refreshOrderList(DewellRequestParams params, HttpProcessor processor) {
        post("goodsorder.list", params, processor);
    }

    public void confirmResource(DewellRequestParams params, HttpProcessor processor) {
        post("goodsorder.confirm", params, processor);
    }

    public void gainDeliveryCount(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.count", params, processor);
    }

    public void getQueryCatalog(DewellRequestParams params, HttpProcessor processor) {
        post("catalog.query", params, processor);
    }

    public void goodsOrderAction(DewellRequestParams params, HttpProcessor processor) {
        post("goodsorder.add", params, processor);
    }

    public void vehicleTrajectory(DewellRequestParams params, HttpProcessor processor) {
        post("vehicle.trajectory", params, processor);
    }

    public void updateDeliveryStatus(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.status", params, processor);
    }

    public void updateDeliveryWeight(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.weight", params, processor);
    }

    public void uploadReceipt(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.receipt", params, processor);
    }

    public void getPrint(DewellRequestParams params, HttpProcessor processor) {
        post("delivery.print", params, processor);
    }

    /**
     * Adapts DewellHttpResponseHandler to HttpProcessor: success passes straight through, while
     * failure first toasts msg and then calls onAfterFailure with the same code, msg and data.
     */
    private void post(String url, DewellRequestParams params, final HttpProcessor processor) {
        RestClient.driverClientPost(url, params, new DewellHttpResponseHandler() {
            @Override
            public void onSuccess(Result result) {
                processor.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                processor.onAfterFailure(code, msg, data);
            }
        });
    }
}
