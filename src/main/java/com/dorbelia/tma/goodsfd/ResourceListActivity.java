/*
 * Shows resource orders in a pull-to-refresh list that pages from the server and is filtered by
 * five status tabs and by a search dialog. Every request merges the paging keys fromRow and toRow
 * with the fields of the shared ResourceSearch filter and sends them as JSON under postdata. Tab
 * clicks and the search dialog's result change that filter, then call getAllOrderList, which
 * replaces the adapter. Pull-down re-fetches the rows already shown and pull-up appends the next
 * page; both wait one second before sending. Detail screens open with request code 100 and the
 * search dialog with 101, and a result code 22 from either removes a row by publishId.
 */
package com.dorbelia.tma.goodsfd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.ToastUtils;
import com.dorbelia.tma.autoload.PullToRefreshLayout;
import com.dorbelia.tma.autoload.PullableListView;
import com.dorbelia.tma.autoload.ResourceAdapter;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.goodsfd.ui.DbManager;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.view.ResourceSearch;
import com.dorbelia.tma.view.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, View.OnClickListener {

	/**
	 * Start row and page size of a fresh load. The shown code only reads them, so every first-page
	 * request sends fromRow 0 and toRow 20.
	 */
	private static int OFFSET = 0;
	private static int SIZE = 20;
	private PullableListView listView;
	private ResourceAdapter adapter;
	/**
	 * Filter shared by every request. Its fields are flattened into the post data. Tab clicks
	 * change its catalog id, and the search dialog's result replaces it.
	 */
	private ResourceSearch search = new ResourceSearch();
	private ImageView searchView;
	private LinearLayout orderListLayout;
	private LinearLayout emptyLayout;

	/**
	 * Tab labels and catalog ids, paired by index, so the third tab's id is "20". getTabMemo turns
	 * each pair into an entry of listMap.
	 */
	private static String[] tabText = {"全部", "取单", "装货", "收货", " 完成"};
	private static String[] tabInt = {"0", "10", "20", "30", "90"};
	private List<Map<String, Object>> listMap;
	private Map postMap;
	/**
	 * Id of the tab last chosen, kept apart from search so it can be written into the new
	 * ResourceSearch that the search dialog returns.
	 */
	private String actCatlogId;
	private TextView catlog_1;
	private TextView catlog_2;
	private TextView catlog_3;
	private TextView catlog_4;
	private TextView catlog_5;
	/**
	 * The five tab views in listMap order, so index i in one list names the same tab in the other.
	 */
	List<TextView> tabViews;
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Views are bound and getTabMenu runs before the first load, because getTabMenu writes the
	 * first tab's id into search and the request then sends that id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_list_view);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		// 需要加载的ListView
		listView = (PullableListView) findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		orderListLayout = (LinearLayout) findViewById(R.id.order_list);
		emptyLayout = (LinearLayout) findViewById(R.id.order_list_empty);
		searchView = (ImageView) findViewById(R.id.resource_list_search_button);
		getTabMenu();
		
		getAllOrderList();
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ResourceListActivity.this,ResourceSearchActivity.class);
				Bundle data = new  Bundle();  
		        // search becomes null when a search result arrives without its extra, so a fresh
		        // filter is passed instead.
		        if(search==null){
		        	search =  new ResourceSearch();
		        }
		        // The dialog reads the filter under this key and, on submit, answers with result
		        // code 21, which onActivityResult handles under request 101.
		        data.putSerializable("ResourceSearch", search);   
		        intent.putExtras(data);  
				startActivityForResult(intent,101);
			}
		});
		getAllOrderList();
		DbManager.init_db(ResourceListActivity.this, false);
	}
	@Override
    protected void onStop() {
        super.onStop();
    }
	@Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
	protected void onResume() {
		super.onResume();
	}
	void showResult(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Requests the first page with offset 0 and size 20 plus the filter fields. On success it
	 * replaces the adapter rather than adding to it, so earlier rows are dropped.
	 */
	private void getAllOrderList() {
		HashMap paraMap = new HashMap();
		paraMap.put("fromRow", OFFSET);
		paraMap.put("toRow", SIZE);
		HashMap searchParaMap = new HashMap();
		try {
			if(search!=null){
				// A JSON round trip turns each serialized property of the filter into a top-level
				// key beside fromRow and toRow. Because of the later putAll, a filter key with the
				// same name would overwrite the paging value.
				searchParaMap =  JSON.parseObject(JSON.toJSONString(search),HashMap.class);
			}else{
				search =  new ResourceSearch();
				searchParaMap =  JSON.parseObject(JSON.toJSONString(search),HashMap.class);
			}
		} catch (Exception e) {
		}
		paraMap.putAll(searchParaMap);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(paraMap));
		httpClient.getOrderList(params, new HttpProcessor() {
			
			@Override
			public void onSuccess(Result result) {
				if (result != null) {
					// The server's total row count is handed to the list view before the rows are
					// parsed.
					listView.setAllCount(result.getItemCount());
					List<ResourceOrd> list = JSON.parseArray(result.getData(), ResourceOrd.class);
					
					// An empty or missing answer still gets a new empty adapter, so rows from the
					// previous search or tab are cleared. A null result leaves the list untouched.
					if (list != null && !list.isEmpty()) {
						adapter = new ResourceAdapter(ResourceListActivity.this, list);
						listView.setAdapter(adapter);
					} else {
						List<ResourceOrd> resourceOrds = new ArrayList<ResourceOrd>();
						adapter = new ResourceAdapter(ResourceListActivity.this, resourceOrds);
						listView.setAdapter(adapter);
					}
				}
			}
		});
	}
	/**
	 * Opens the detail screen for a row, passing its publishId, with request code 100, so a result
	 * of 22 removes the row. A null row does nothing.
	 */
	public void showResourceOrdDetail(Intent intent, ResourceOrd resourceOrd) {
		if (resourceOrd != null) {
			Intent intent2 = new Intent();
			intent2.setClass(this, ResourceDetailActivity.class);
			intent2.putExtra("publishId", resourceOrd.getPublishId());
			startActivityForResult(intent2, 100);
		}
	}

	/**
	 * A status of "00" only shows a toast. Otherwise an ifPublish of -1 shows an error toast, and
	 * any other value opens DeliveryDetailActivity through the caller's intent with publishId and
	 * request code 100. A null row does nothing.
	 */
	public void showDeliveryDetail(Intent intent, ResourceOrd resourceOrd){
		if (resourceOrd != null && "00".equals(resourceOrd.getStatus())) {
			//该货源单已被作废
			ToastUtils.showLongToast("当前货源单已被作废!");
		}
		else if(resourceOrd != null) {
			if (resourceOrd.getIfPublish() != -1) {
				intent.setClass(this, DeliveryDetailActivity.class);
				intent.putExtra("publishId", resourceOrd.getPublishId());
				startActivityForResult(intent, 100);
			} else {
				Toast.makeText(this, "数据异常，请联系管理员！", Toast.LENGTH_LONG).show();
			}
		} 
	}
	/**
	 * After a one-second delay through a Handler on the calling thread's looper, re-fetches from
	 * row 0 as many rows as are shown, but at least SIZE. With 45 rows shown it sends fromRow 0
	 * and toRow 45; with 12 rows it sends toRow 20.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				DewellRequestParams params = new DewellRequestParams();
				
				if (adapter != null) {
					HashMap paraMap = new HashMap();
					paraMap.put("fromRow", OFFSET);
					if(adapter.getCount() > SIZE){
						paraMap.put("toRow", adapter.getCount());
					}else{
						paraMap.put("toRow", SIZE);
					}
					HashMap searchParaMap = new HashMap();
					try {
						if(search!=null){
							searchParaMap =  JSON.parseObject(JSON.toJSONString(search),HashMap.class);
						}
					} catch (Exception e) {
					}
					paraMap.putAll(searchParaMap);
					// This request encodes the map with ConfigUtil.gainPostdata, while the
					// first-page and load-more requests use JSON.toJSONString.
					params.put("postdata", ConfigUtil.gainPostdata(paraMap));

					httpClient.refreshOrderList(params, new HttpProcessor() {
						
						@Override
						public void onSuccess(Result result) {
							List<ResourceOrd> resourceOrds = JSON.parseArray(result.getData(), ResourceOrd.class);
							if (resourceOrds != null && !resourceOrds.isEmpty()) {
								// A non-empty answer is handed to modifyItem on the existing
								// adapter. An empty answer swaps in a new empty adapter, which
								// clears the list.
								adapter.modifyItem(resourceOrds);
								listView.setAllCount(result.getItemCount());
							} else {
								List<ResourceOrd> list = new ArrayList<ResourceOrd>();
								adapter = new ResourceAdapter(ResourceListActivity.this, list);
								listView.setAdapter(adapter);
							}
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						
						@Override
						public void onAfterFailure(int statusCode, String message, String errorCode) {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						}
					});
				} else {
					// With no adapter yet, the first page is requested again, and the spinner
					// closes as succeeded at once without waiting for that answer.
					getAllOrderList();
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * After the same one-second delay, asks for the next page starting at the number of rows the
	 * adapter holds. With 40 rows shown it sends fromRow 40 and toRow 20, and each returned row is
	 * appended with addItem.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onLoad(final PullableListView pullableListView) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (adapter != null) {
					DewellRequestParams params = new DewellRequestParams();
					 HashMap paraMap = new HashMap();
					paraMap.put("fromRow", adapter.getCount());
					paraMap.put("toRow", SIZE);
					if (search != null) {
						paraMap.putAll(JSON.parseObject(JSON.toJSONString(search), HashMap.class));
					}
					params.put("postdata", JSON.toJSONString(paraMap));
					httpClient.refreshOrderList(params, new HttpProcessor() {
						
						@Override
						public void onSuccess(Result result) {
							List<ResourceOrd> ResourceOrds = JSON.parseArray(result.getData(), ResourceOrd.class);
							if (ResourceOrds != null && !ResourceOrds.isEmpty()) {
								for (ResourceOrd ResourceOrd : ResourceOrds) {
									adapter.addItem(ResourceOrd);
								}
								pullableListView.finishLoading(PullableListView.SUCCEED);
							} else {
								// FINISHED is reported when the answer holds no rows; SUCCEED is
								// reported after rows were appended.
								pullableListView.finishLoading(PullableListView.FINISHED);
							}
						}

						@Override
						public void onAfterFailure(int statusCode, String message, String errorCode) {
							// The error is already toasted; the footer shows "加载失败", then "more" for another try.
							pullableListView.loadingFail();
						}
					});
				} else {
					// With no adapter yet, the first page is loaded instead, and the footer closes
					// as succeeded before that answer arrives.
					getAllOrderList();
					pullableListView.finishLoading(PullableListView.SUCCEED);
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Result code 21 from the search dialog replaces the filter, puts actCatlogId back so the
	 * current tab stays applied, and reloads the first page. Request codes other than 100 and 101
	 * return at once. For those two codes, result code 22 removes the row whose publishId comes
	 * back in the extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			break;
		case 101:
			if (resultCode == 21) {
				try {
					// If the extra is missing, search becomes null and setCatlogId throws. The
					// catch swallows the exception, so no reload happens.
					search = (ResourceSearch) data.getSerializableExtra("ResourceSearch");
					search.setCatlogId(actCatlogId);
					getAllOrderList();
				} catch (Exception e) {
				}
			}
			break;
		default:
			return;
		}
		if (resultCode == 22) {
			try {
				Integer publishId = data.getIntExtra("publishId", -1);
				// A ResourceOrd holding only the publishId is passed to removeItem. A missing
				// extra yields publishId -1, and a null intent or adapter ends in the ignored
				// catch.
				ResourceOrd ResourceOrd = new ResourceOrd();
				ResourceOrd.setPublishId(publishId);
				adapter.removeItem(ResourceOrd);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every tab is first reset, then the clicked one is marked red. Its listMap id becomes both
	 * the filter's catalog id and actCatlogId, and the first page is reloaded. A click from any
	 * other view still reloads with the filter unchanged.
	 */
	@Override
	public void onClick(View cat) {
		resetColor();//首先执行颜色重置方法将所有的字体颜色变为白色，然后在下面将点击的字体设置为红色
		switch (cat.getId()) {
		case R.id.catalog_one:
			catlog_1.setTextColor(Color.RED);
			catlog_1.setBackgroundResource(R.drawable.alphaxml);
			search.setCatlogId(listMap.get(0).get("id")+"");
			actCatlogId = listMap.get(0).get("id")+"";
			break;
		case R.id.catalog_two:
			catlog_2.setTextColor(Color.RED);
			catlog_2.setBackgroundResource(R.drawable.alphaxml);
			search.setCatlogId(listMap.get(1).get("id")+"");
			actCatlogId = listMap.get(1).get("id")+"";
			break;
		case R.id.catalog_three:
			catlog_3.setTextColor(Color.RED);
			catlog_3.setBackgroundResource(R.drawable.alphaxml);
			search.setCatlogId(listMap.get(2).get("id")+"");
			actCatlogId = listMap.get(2).get("id")+"";
			break;
		case R.id.catalog_four:
			catlog_4.setTextColor(Color.RED);
			catlog_4.setBackgroundResource(R.drawable.alphaxml);
			search.setCatlogId(listMap.get(3).get("id")+"");
			actCatlogId = listMap.get(3).get("id")+"";
			break;
		case R.id.catalog_other:
			catlog_5.setTextColor(Color.RED);
			catlog_5.setBackgroundResource(R.drawable.alphaxml);
			search.setCatlogId(listMap.get(4).get("id")+"");
			actCatlogId = listMap.get(4).get("id")+"";
			break;
		default:
			break;
		}
		getAllOrderList();
	}
	/**
	 * Binds the five tab views, hides them, builds listMap, then shows one tab per entry and
	 * routes its clicks to onClick. It must run before resetColor or onClick, since both read
	 * tabViews and listMap.
	 */
	public void getTabMenu() {
		// 根据Tab数据动态生成tab菜单
		catlog_1 = (TextView) findViewById(R.id.catalog_one);
		catlog_2 = (TextView) findViewById(R.id.catalog_two);
		catlog_3 = (TextView) findViewById(R.id.catalog_three);
		catlog_4 = (TextView) findViewById(R.id.catalog_four);
		catlog_5 = (TextView) findViewById(R.id.catalog_other);
		tabViews = new ArrayList<TextView>();//生成一个集合
		tabViews.add(catlog_1);//第一个为 catlog_1
		tabViews.add(catlog_2);//第二个为 catlog_2
		tabViews.add(catlog_3);
		tabViews.add(catlog_4);
		tabViews.add(catlog_5);
		resetText();
		getTabMemo();//生成Tab数据
		boolean ifMatch = false;
		// At most five tabs fit, one for each TextView in tabViews. A longer tab list would run past
		// the end of tabViews.
		for (int i = 0; i < listMap.size(); i++) {
			tabViews.get(i).setVisibility(View.VISIBLE);//set设置集合中第i个为可见
			String tabName = listMap.get(i).get("name")+"";//Tab下的名字
			tabViews.get(i).setText(tabName);//为字体设置名字
			tabViews.get(i).setOnClickListener(this);//为TextView添加点击事件
			// The tab id is compared by equals with the filter's current catalog id, and a
			// matching tab gets white text and the highlight background.
			if (listMap.get(i).get("id").equals(search.getCatlogId())) {//如果Tab列表中id值与搜索中的id值相同
				if (i == 0) {
					catlog_1.setTextColor(Color.WHITE);
					catlog_1.setBackgroundResource(R.drawable.alphaxml);
				} else if (i == 1) {
					catlog_2.setTextColor(Color.WHITE);
					catlog_2.setBackgroundResource(R.drawable.alphaxml);
				} else if (i == 2) {
					catlog_3.setTextColor(Color.WHITE);
					catlog_3.setBackgroundResource(R.drawable.alphaxml);
				} else if (i == 3) {
					catlog_4.setTextColor(Color.WHITE);
					catlog_4.setBackgroundResource(R.drawable.alphaxml);
				} else if (i == 4) {
					catlog_5.setTextColor(Color.WHITE);
					catlog_5.setBackgroundResource(R.drawable.alphaxml);
				}
				ifMatch = true;
			}
		}
		// After the loop, the first tab is always marked red, and its id "0" is written into both
		// the filter and actCatlogId, whatever matched above. The ifMatch branch repeats the same
		// styling.
		catlog_1.setTextColor(Color.RED);
		catlog_1.setBackgroundResource(R.drawable.alphaxml);
		search.setCatlogId(listMap.get(0).get("id")+"");
		actCatlogId = listMap.get(0).get("id")+"";
		if (!ifMatch) {
			catlog_1.setTextColor(Color.RED);
			catlog_1.setBackgroundResource(R.drawable.alphaxml);
		}
	}
	/**
	 * Clears every tab's highlight: white text and background resource 0, which removes the
	 * background.
	 */
	void resetColor() {
		// 所有字体颜色重置为白色
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setTextColor(Color.WHITE);
			tabViews.get(i).setBackgroundResource(0);
		}
	}
	/**
	 * INVISIBLE keeps each tab's space in the layout until getTabMenu shows the tabs that have
	 * data.
	 */
	void resetText() {
		// 所有Tab设为不可见
		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Rebuilds listMap from scratch on each call with one map per index, keyed id and name.
	 * postMap is reassigned on each pass, so every entry is a separate map.
	 */
	public void getTabMemo() {
		listMap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < tabText.length; i++) {
			postMap = new HashMap();
			postMap.put("id", tabInt[i]);
			postMap.put("name", tabText[i]);
			listMap.add(postMap);
		}
	}
}
