/*
 * Shows the subjects that match a search string, fetched from the server page by page. initToolbar
 * trims the search extra and calls initViews, which loads page 1. When the user scrolls near the
 * end and more pages exist, the scroll listener increments pageIndex and calls refresh, showing a
 * snackbar that can cancel the request. refresh replaces the list for page 1 or appends to it for
 * later pages, records maxPage as the page count, and steps pageIndex back if a page fails.
 * pageIndex, pageCount, requestHandle and loadingSnackBar are shared by the listener and the
 * response handler.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.twa.R;
import com.peltatix.twa.adapter.SubjectAdapter;
import com.peltatix.twa.bean.Subject;
import com.peltatix.twa.decoration.SubjectItemDecoration;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主题搜索结果
 */
public class SearchResultSubjectActivity extends BaseActivity {
    private List<Subject> dataList = new ArrayList<>();
    private SubjectAdapter adapter = new SubjectAdapter(dataList);
    String searchContent = "";
    LinearLayoutManager mLayoutManager;
    /**
     * Number of the last page requested, counted from 1.
     */
    int pageIndex = 1;
    /**
     * Total pages reported by the server; it starts at 1, so no second page is requested before
     * the first reply arrives.
     */
    int pageCount = 1;
    /**
     * Snackbar shown while a further page loads; it stays null until the first extra page is
     * requested.
     */
    Snackbar loadingSnackBar;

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
        $(R.id.listContainer).setVisibility(View.GONE);
        $(R.id.progressContainer).setVisibility(View.VISIBLE);
        RecyclerView list = $(R.id.list);
        list.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext));
        list.addItemDecoration(new SubjectItemDecoration());
        list.setAdapter(adapter);
        list.setOnScrollListener(onScrollListener);
        // Pull-to-refresh is off, so only scrolling loads more results.
        $(R.id.mSwipeRefresh).setEnabled(false);
        refresh();
    }

    @Override
    void refresh() {
        RequestParams params = new RequestParams();
        params.put("theme_name", searchContent);
        params.put("pageNO", pageIndex);
        params.put("token", UserInfo.token);
        requestHandle = Post(Url.MAIN_SUBJECT, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Undoes the increment made by the scroll listener so that the same page is
                // requested again on the next scroll; for example, a failed page 3 sets pageIndex
                // back to 2, and page 1 is never decremented.
                if (pageIndex > 1)
                    pageIndex--;
                showLoadFailed(loadingSnackBar);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                $(R.id.listContainer).setVisibility(View.VISIBLE);
                $(R.id.progressContainer).setVisibility(View.GONE);
                JSONObject mainObject = JSON.parseObject(responseString);
                // Only page 1 clears the list; later pages are appended to it.
                if (pageIndex == 1) {
                    dataList.clear();
                }
                // getIntValue gives 0 when maxPage is absent, and then pageIndex < pageCount never
                // holds, so paging stops.
                pageCount = mainObject.getIntValue("maxPage");
                dataList.addAll(JSON.parseArray(mainObject.getString("theme_arr"), Subject.class));
                adapter.notifyDataSetChanged();
                if (loadingSnackBar != null)
                    loadingSnackBar.dismiss();
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Trimmed once here, so the same text is shown in the title and sent as theme_name.
        searchContent = getIntent().getStringExtra("search").trim();
        setTitle("搜索：" + searchContent);
        initViews();
    }

    //滚动到接近末尾时加载下一页
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            // Fires when the last visible item is one of the final two; for example, with 20
            // items, positions 18 and 19 trigger it, but only while pageIndex is below pageCount.
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - 2) {
                // Waits until the current request has finished, so a page is not requested twice;
                // requestHandle is already set by the first refresh in initViews.
                if (requestHandle.isFinished()) {
                    pageIndex++;
                    loadingSnackBar = Snackbar.with(mContext)
                            .text("正在加载更多...")
                            .actionLabel("取消")
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .color(0xFF434142)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // The cancel action aborts whichever page request is in
                                    // flight.
                                    if (requestHandle != null) {
                                        requestHandle.cancel(true);
                                    }
                                }
                            }).actionColor(getResources().getColor(R.color.white));
                    // loadingSnackBar is assigned before refresh runs, so the response handlers
                    // can dismiss it or pass it on.
                    refresh();
                    SnackbarManager.show(loadingSnackBar, $(R.id.listContainer));
                }
            }
        }
    };
}
