/*
 * Shows a paged delivery list backed by a remote service, with pull-to-refresh, load-more and a
 * search screen. getAllDeliveryList loads the first page and creates the adapter. onRefresh and
 * onLoad only query the server once that adapter exists. Every request sends one JSON "postdata"
 * string that holds row bounds merged with the fields of the current ResourceSearch. The search
 * screen and the detail screen report back through onActivityResult: result 21 replaces the filter
 * and reloads, and result 20 updates a single row in place.
 */
package com.dorbelia.tma.goodsfd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dorbelia.tma.autoload.DeliveryAdapter;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.view.ResourceSearch;
import com.dorbelia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    /**
     * Page size. It is static, so it is shared by every instance of this activity.
     */
    private static int SIZE = 20;
    /**
     * Start row for a full reload. It is static and never changed here, so full loads always begin
     * at row 0.
     */
    private static int OFFSET = 0;
    private PullableListView listView;
    private DeliveryAdapter adapter;
    private LinearLayout linearnodate;
    private ImageView searchView;
    /**
     * The current filter. It is created on demand before each request, so it is non-null after the
     * first load and is sent to DeliverySearchActivity to prefill its fields.
     */
    private ResourceSearch search;
    private String qbType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delivery_list);
        ((PullToRefreshLayout) findViewById(R.id.refresh_view))
                .setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.content_view);
        linearnodate = (LinearLayout) findViewById(R.id.linearnodate);
        searchView = (ImageView) findViewById(R.id.resource_list_search_button);
        listView.setOnLoadListener(this);
        // The first page is requested right away. The adapter exists only after this response
        // succeeds.
        getAllDeliveryList();
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryListActivity.this, DeliverySearchActivity.class);
                Bundle bundle = new Bundle();
                if (search == null) {
                    search = new ResourceSearch();
                }
                bundle.putSerializable("DeliverySearch", search);
                intent.putExtras(bundle);
                // Request code 101 is matched in onActivityResult, which reloads only when the
                // search screen returns result 21.
                startActivityForResult(intent, 101);

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The Handler is created on the UI thread. The one-second delay keeps the refresh
        // indicator visible before the request starts, and the reply callbacks can update views
        // directly.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final DewellRequestParams params = new DewellRequestParams();
                if (adapter != null) {
                    Map<String, Object> postdata = new HashMap<String, Object>();
                    postdata.put("fromRow", OFFSET);
                    // A refresh re-fetches everything already shown rather than just one page.
                    // With 45 rows loaded it asks for fromRow 0 and toRow 45. With 12 rows it
                    // still asks for toRow 20.
                    if (adapter.getCount() > SIZE) {
                        postdata.put("toRow", adapter.getCount());
                    } else {
                        postdata.put("toRow", SIZE);
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    try {

                        if (search != null) {
                            search.setQbType(qbType);
                            // The JSON round trip turns each search property into a top-level map
                            // entry. putAll below then merges these into postdata, so a search key
                            // with the same name as fromRow or toRow would replace the bound. A
                            // failure in the conversion is swallowed and leaves map empty, so the
                            // request goes out unfiltered.
                            map = JSON.parseObject(JSON.toJSONString(search),
                                    HashMap.class);
                        } else {
                            search = new ResourceSearch();
                            search.setQbType(qbType);
                            map = JSON.parseObject(JSON.toJSONString(search),
                                    HashMap.class);
                        }

                    } catch (Exception e) {
                    }

                    postdata.putAll(map);
                    params.put("postdata", JSON.toJSONString(postdata));
                    httpClient.refreshDeliveryList(params, new HttpProcessor() {

                        @Override
                        public void onSuccess(Result result) {
                            if (result != null) {
                                // The total count lets the list decide whether more rows can still
                                // be loaded.
                                listView.setAllCount(result.getItemCount());
                                List<Delivery> datas = JSON.parseArray(
                                        result.getData(), Delivery.class);
                                if (datas != null && !datas.isEmpty()) {
                                    // An empty reply leaves the current rows untouched, but the
                                    // refresh is still reported as successful.
                                    adapter.modifyItem(datas);
                                    listView.setAllCount(result.getItemCount());

                                }
                                pullToRefreshLayout
                                        .refreshFinish(PullToRefreshLayout.SUCCEED);
                            }

                        }

                        @Override
                        public void onAfterFailure(int statusCode, String message,
                                                   String response) {
                            pullToRefreshLayout
                                    .refreshFinish(PullToRefreshLayout.FAIL);
                        }

                    });

                } else {
                    getAllDeliveryList();
                    pullToRefreshLayout
                            .refreshFinish(PullToRefreshLayout.SUCCEED);
                }

            }
        }.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Request code 100 reaches onActivityResult. There, a result of 20 carrying a "Delivery" extra
     * updates that row in the adapter.
     */
    public void showDeliveryDetail(Intent intent, Delivery ord) {
        if (ord != null) {
            intent.setClass(this, DeliveryDetailActivity.class);
            intent.putExtra("deliveryId", ord.getDeliveryId());
            startActivityForResult(intent, 100);

        }

    }

    /**
     * Always requests rows 0 to SIZE with the current filter and replaces the adapter. The list
     * therefore restarts from the first page after a new search.
     */
    public void getAllDeliveryList() {
        Map<String, Object> postdata = new HashMap<String, Object>();
        postdata.put("fromRow", OFFSET);
        postdata.put("toRow", SIZE);
        Map<String, Object> map = new HashMap<String, Object>();
        try {

            if (search != null) {
                search.setQbType(qbType);
                map = JSON.parseObject(JSON.toJSONString(search), HashMap.class);
            } else {
                search = new ResourceSearch();
                search.setQbType(qbType);
                map = JSON.parseObject(JSON.toJSONString(search), HashMap.class);
            }

        } catch (Exception e) {
        }
        postdata.putAll(map);
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(postdata));
        httpClient.getDeliveryList(params, new HttpProcessor() {

            @Override
            public void onSuccess(Result result) {
                if (result != null) {
                    listView.setAllCount(result.getItemCount());
                    List<Delivery> datas = JSON.parseArray(result.getData(),
                            Delivery.class);
                    // An empty adapter is still installed when nothing matches. This clears old
                    // rows and makes adapter non-null, which enables refresh and load-more.
                    if (datas != null && !datas.isEmpty()) {

                        adapter = new DeliveryAdapter(DeliveryListActivity.this, datas);

                        listView.setAdapter(adapter);
                    } else {
                        List<Delivery> da = new ArrayList<Delivery>();
                        adapter = new DeliveryAdapter(DeliveryListActivity.this, da);

                        listView.setAdapter(adapter);


                    }

                }
            }

        });

    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onLoad(final PullableListView pullableListView) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Without an adapter there is nothing to append to, so no request is sent.
                if (adapter != null) {
                    DewellRequestParams params = new DewellRequestParams();

                    Map<String, Object> postdata = new HashMap<String, Object>();
                    // The next page starts after the rows already shown. With 20 rows loaded this
                    // sends fromRow 20 and toRow 20.
                    postdata.put("fromRow", adapter.getCount());
                    postdata.put("toRow", SIZE);
                    Map<String, Object> map = new HashMap<String, Object>();
                    try {

                        if (search != null) {
                            search.setQbType(qbType);
                            map = JSON.parseObject(JSON.toJSONString(search),
                                    HashMap.class);
                        } else {
                            search = new ResourceSearch();
                            search.setQbType(qbType);
                            map = JSON.parseObject(JSON.toJSONString(search),
                                    HashMap.class);
                        }

                    } catch (Exception e) {
                    }

                    postdata.putAll(map);
                    params.put("postdata", JSON.toJSONString(postdata));

                    httpClient.refreshDeliveryList(params, new HttpProcessor() {

                        @Override
                        public void onSuccess(Result result) {
                            List<Delivery> datas = JSON.parseArray(result.getData(), Delivery.class);
                            if (datas != null && !datas.isEmpty()) {


                                // Rows are appended one at a time to the existing adapter, so
                                // earlier rows keep their place.
                                for (Delivery ord : datas) {
                                    adapter.addItem(ord);
                                }
                                // SUCCEED means rows were appended; FINISHED means the server
                                // returned none.
                                pullableListView
                                        .finishLoading(PullableListView.SUCCEED);

                            } else {
                                pullableListView
                                        .finishLoading(PullableListView.FINISHED);
                            }
                        }

                        @Override
                        public void onAfterFailure(int statusCode, String message,
                                                   String response) {
                            // A failed request shows "加载失败", then "more" again, so the user can retry.
                            pullableListView.loadingFail();
                        }
                    });

                }

            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes return early. Codes 100 and 101 both fall through to the result-20
        // check below.
        switch (requestCode) {
            case 100:
                break;
            case 101:
                // Result 21 is the code DeliverySearchActivity.pushData sets. Any other result,
                // such as a plain back press, keeps the old filter and the list as is.
                if (resultCode == 21) {
                    try {
                        search = (ResourceSearch) data
                                .getSerializableExtra("DeliverySearch");
                        // The reload runs only if the cast succeeds. A missing or wrong extra
                        // throws before this call, and the exception is swallowed.
                        getAllDeliveryList();
                     } catch (Exception e) {
                    }

                }

                break;
            default:
                return;
        }
        // An updated delivery was returned
        if (resultCode == 20) {
            try {
                Delivery order = (Delivery) data.getSerializableExtra("Delivery");
                if (adapter != null) {
                    adapter.updateItem(order);
                }
            } catch (Exception e) {
            }
        }

    }
}
