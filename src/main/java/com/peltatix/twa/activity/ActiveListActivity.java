/*
 * Shows a two-column, paged list of activities for one category, whose title and cate_id come from
 * the launching Intent. Setup runs onCreate, then initToolbar, then initViews, and finally
 * refresh, which posts cate_id and the page number. updatePage parses the JSON reply: maxPage goes
 * to pageCount and the act_arr items are added to the list. Scrolling near the end loads the next
 * page while pages remain and the previous request has finished, and swipe-to-refresh starts again
 * from page 1. Submitting a search opens SearchResultActive for the same category.
 */
package com.peltatix.twa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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

public class ActiveListActivity extends BaseActivity {
    String title, cate_id;
    private Toolbar toolbar;
    private RecyclerView list;
    private ActiveAdapter adapter;
    private List<Active> dataList;
    private LinearLayout progressContainer;
    private FrameLayout listContainer;
    private LinearLayout internalEmpty;
    private Button btn_reload;
    /**
     * The page number, counting from 1 and sent as pageNO. It is raised before each load-more and
     * reset to 1 by swipe-to-refresh.
     */
    int pageIndex = 1;
    /**
     * Set from maxPage in every reply. Once pageIndex reaches it, scrolling starts no more loads.
     */
    int pageCount = 1;
    /**
     * Built only when a load-more starts. updatePage dismisses it, and a failure passes it to
     * showLoadFailed.
     */
    Snackbar loadingSnackBar;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * The handle of the latest request. Load-more waits for it to finish, and the snackbar's
     * cancel action cancels it.
     */
    RequestHandle requestHandle;
    GridLayoutManager mLayoutManager;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            if (pageIndex < pageCount) {
                // Fires when the last visible position is within the final two items: with 20
                // items loaded, position 18 qualifies because 18 >= 20 - 2.
                if (lastVisibleItem >= totalItemCount - 2) {
                    // Allows only one page request at a time, so scroll events are ignored while a
                    // request is still running.
                    if (requestHandle.isFinished()) {
                        // Raised before refresh so the request asks for the next page; onFailure
                        // lowers it again.
                        pageIndex++;
                        loadingSnackBar = Snackbar.with(mContext)//context
                                .text("正在加载更多...") // text to display
                                .actionLabel("取消") // action button label
                                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                .color(-12369598)
                                .actionListener(new ActionClickListener() {
                                    @Override
                                    public void onActionClicked(Snackbar snackbar) {
                                        if (requestHandle != null)
                                            requestHandle.cancel(true);
                                    }
                                })
                                .actionColor(getResources().getColor(R.color.white));
                        refresh();
                        SnackbarManager.show(loadingSnackBar, listContainer);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_list);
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

        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        adapter = new ActiveAdapter(dataList);
        // The manager is kept in a field so the scroll listener can read visible positions from
        // it.
        list.setLayoutManager(mLayoutManager = new GridLayoutManager(mContext, 2));
        list.addItemDecoration(new ActiveItemDecoration());
        list.setAdapter(adapter);
        list.setOnScrollListener(onScrollListener);
        list.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes updatePage clear the list before the first page is
                // added again.
                pageIndex = 1;
                refresh();
            }
        });
        // Loads page 1, while the progress view stays up until updatePage swaps it for the list.
        refresh();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = getIntent().getStringExtra("title");
        cate_id = getIntent().getStringExtra("cate_id");
        setSupportActionBar(toolbar);
        setTitle(title);
        // Called only after cate_id has been read, because the refresh at the end of initViews
        // sends cate_id.
        initViews();
    }

    @Override
    public void refresh() {
        RequestParams params = new RequestParams();
        params.put("cate_id", cate_id);
        params.put("pageNO", pageIndex);
        Log.e("------", params.toString());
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


    /**
     * @param data json数据 用于解析出列表数据并且刷新界面
     */
    private void updatePage(String data) {
        Log.e("------", data);
        // Only page 1 replaces the contents, and later pages are appended, so page 2's items
        // follow page 1's.
        if (pageIndex == 1) dataList.clear();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        JSONObject mainObject = JSON.parseObject(data);
        // getIntValue gives 0 when maxPage is absent, and then pageIndex is never below pageCount,
        // so no more pages load.
        pageCount = mainObject.getIntValue("maxPage");
        dataList.addAll(JSON.parseArray(mainObject.getString("act_arr"), Active.class));
        adapter.notifyDataSetChanged();
        // Ends whichever indicator started this load: the swipe spinner or the load-more snackbar.
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_active_list, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint("搜索");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Passes the query and this list's cate_id to the results screen, then collapses
                // the search field.
                Intent intent = new Intent(mContext, SearchResultActive.class);
                intent.putExtra("search", query);
                intent.putExtra("cate_id", cate_id);
                startActivity(intent);
                menu.findItem(R.id.menu_search).collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only submitting starts a search.
                return true;
            }
        });
        return true;
    }
}
