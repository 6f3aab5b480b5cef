/*
 * Shows the activities found for a search term, optionally narrowed to a category, as a two-column
 * grid that loads more results from the server page by page. Creation runs initToolbar, which
 * reads the intent extras and then calls initViews, which builds the list and sends the first
 * request through refresh. Each response goes to updatePage, which replaces the rows on page one
 * and appends them on later pages. The scroll listener and pull-to-refresh both drive refresh
 * through the shared pageIndex, and requestHandle lets a scroll wait until the previous request
 * has finished.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.twa.R;
import com.peltatix.twa.adapter.ActiveAdapter;
import com.peltatix.twa.bean.Active;
import com.peltatix.twa.decoration.ActiveItemDecoration;
import com.peltatix.twa.utils.Url;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchResultActive extends BaseActivity {


    private Toolbar toolbar;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView list;
    private LinearLayout internalEmpty;
    private FrameLayout listContainer;
    private Button btn_reload;
    private LinearLayout progressContainer;
    private List<Active> dataList;
    private ActiveAdapter adapter;

    GridLayoutManager mLayoutManager;

    /**
     * pageIndex is the page being requested or last requested, starting at 1. pageCount is the
     * server's maxPage from the latest response, so while both are 1 no further page is asked for.
     */
    int pageIndex = 1;
    int pageCount = 1;
    Snackbar loadingSnackBar;
    String searchContent = "";
    String cate_id = "";
    /**
     * Handle of the latest request, set by every refresh. It is non-null once initViews has run,
     * and the scroll listener depends on that.
     */
    RequestHandle requestHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_active_list, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        dataList = new ArrayList<>();
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        list = (RecyclerView) findViewById(R.id.list);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        internalEmpty = (LinearLayout) findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) findViewById(R.id.listContainer);

        // The spinner shows and the list stays hidden until the first response reaches updatePage.
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        adapter = new ActiveAdapter(dataList);
        list.setLayoutManager(mLayoutManager = new GridLayoutManager(mContext, 2));
        list.addItemDecoration(new ActiveItemDecoration());
        list.setAdapter(adapter);
        list.setOnScrollListener(onScrollListener);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page one, so updatePage clears the old rows
                // instead of appending to them.
                pageIndex = 1;
                refresh();
            }
        });

        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        RequestParams params = new RequestParams();
        // act_name and the page are always sent, act_name even when empty; cate_id is added only
        // when the launching intent supplied one.
        params.put("act_name", searchContent);
        if (!cate_id.isEmpty()) {
            params.put("cate_id", cate_id);
        }
        params.put("pageNO", pageIndex);
        requestHandle = Post(Url.ACTIVE_KIND_LIST, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The page that failed is asked for again by the next scroll.
                if (pageIndex > 1)
                    pageIndex--;
                showLoadFailed(loadingSnackBar);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                updatePage(responseString);
            }
        });
    }

    private void updatePage(String data) {
        Log.e("------", data);
        // Page one replaces the list and later pages append. Example: pages 1 and 2 of 10 rows
        // each leave 20 rows, and a refresh back to page 1 leaves 10.
        if (pageIndex == 1) {
            dataList.clear();
        }
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        JSONObject mainObject = JSON.parseObject(data);
        // fastjson's getIntValue gives 0 when maxPage is absent, which stops further paging
        // because pageIndex is then never below pageCount.
        pageCount = mainObject.getIntValue("maxPage");
        dataList.addAll(JSON.parseArray(mainObject.getString("act_arr"), Active.class));
        adapter.notifyDataSetChanged();
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The launching intent must carry a search extra. It and the optional cate_id are read
        // before initViews, so the first refresh sends them.
        searchContent = getIntent().getStringExtra("search").trim();
        if (getIntent().hasExtra("cate_id")) {
            cate_id = getIntent().getStringExtra("cate_id").trim();
        }
        setTitle("搜索：" + searchContent);
        initViews();
    }

    // Loads the next page once the list is scrolled near its end
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            // Fires when the last visible item is within two of the end and more pages remain.
            // Example: 20 items, last visible 18, pageIndex 1, pageCount 3 gives 18 >= 18, so page
            // 2 is requested.
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - 2) {
                // A request still running blocks another, so repeated scroll events while loading
                // do not request pages twice or skip one.
                if (requestHandle.isFinished()) {
                    // The page is advanced before refresh because refresh reads pageIndex;
                    // onFailure steps it back by one.
                    pageIndex++;
                    loadingSnackBar = Snackbar.with(mContext)
                            .text("正在加载更多...")
                            .actionLabel("取消")
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .color(0xFF434142)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    if (requestHandle != null) {
                                        requestHandle.cancel(true);
                                    }
                                }
                            }).actionColor(getResources().getColor(R.color.white));
                    refresh();
                    SnackbarManager.show(loadingSnackBar, listContainer);
                }
            }
        }
    };
}
