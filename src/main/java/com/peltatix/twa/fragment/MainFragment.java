/*
 * Shows a two-column grid of category items under a full-width banner header, loaded page by page
 * from Url.MAIN_PAGE. onActivityCreated creates dataList and sets up the toolbar search, and
 * initViews wires the views and starts the first load. It also sets up pull-to-refresh, the reload
 * button, and a timer that advances the banner. refresh posts the current pageIndex, and
 * updateData parses the JSON reply: it replaces the list on page 1 and appends on later pages.
 * updateData also takes pageCount from "maxPage" and rebuilds the banner. The scroll listener,
 * refresh and the failure handler share pageIndex, pageCount and requestHandle, and these decide
 * when the next page is requested.
 */
package com.peltatix.twa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.twa.R;
import com.peltatix.twa.activity.SearchResultActive;
import com.peltatix.twa.adapter.BannerAdapter;
import com.peltatix.twa.adapter.MainPanelAdapter;
import com.peltatix.twa.bean.MainKind;
import com.peltatix.twa.decoration.MainItemDecoration;
import com.peltatix.twa.utils.Url;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.Header;

public class MainFragment extends BaseFragment {
    private LinearLayout progressContainer;
    private LinearLayout internalEmpty;
    private Button btn_reload;
    private FrameLayout listContainer;
    private RecyclerView list;
    private SwipeRefreshLayout mSwipeRefresh;
    GridLayoutManager mLayoutManager;
    MainPanelAdapter adapter;
    List<MainKind> dataList;
    /**
     * pageIndex is the 1-based page most recently requested, and pageCount is the last page number
     * from the server. Both start at 1, so scrolling asks for nothing until a reply reports more
     * pages.
     */
    int pageIndex = 1, pageCount = 1;
    /**
     * Handle of the latest request. The scroll listener waits for it to finish before asking for
     * another page, and the snackbar's cancel action cancels it.
     */
    RequestHandle requestHandle;
    Snackbar loadingSnackBar;
    ViewPager mViewPager;
    CircleIndicator indicator;
    Timer timer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }

    public static MainFragment getInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before initViews, because the adapter is built over this same list object and
        // updateData changes it in place.
        dataList = new ArrayList<>();
        initViews(getView());
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.menu_main);
        // The SearchView is the action view of the search menu item, so it exists only after
        // inflateMenu has run.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setQueryHint("搜索、活动、兴趣、复古");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Intent intent1 = new Intent(mContext, SearchResultActive.class);
                intent1.putExtra("search", s);
                startActivity(intent1);
                // Collapses the search field after a submit, so the toolbar is collapsed when the
                // user comes back from the results screen.
                toolbar.getMenu().findItem(R.id.action_search).collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does nothing by itself; a search starts only on submit.
                return true;
            }
        });
    }

    private void initViews(View root) {
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        progressContainer = (LinearLayout) root.findViewById(R.id.progressContainer);
        list = ((RecyclerView) root.findViewById(R.id.list));
        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.mSwipeRefresh);
        btn_reload = (Button) root.findViewById(R.id.btn_reload);
        internalEmpty = (LinearLayout) root.findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) root.findViewById(R.id.listContainer);
        // The spinner stays visible and the list stays hidden until updateData gets the first
        // reply.
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        // The header holding the banner pager and its indicator is handed to the adapter and takes
        // position 0 of the list.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_of_main_panel, null);
        mViewPager = (ViewPager) headerView.findViewById(R.id.mViewPager);
        indicator = (CircleIndicator) headerView.findViewById(R.id.indicator);
        // Asks the pager's ancestors not to intercept touch events, so horizontal swipes on the
        // banner are not taken by the vertical list.
        mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
        list.setHasFixedSize(true);
        // Two spans per row; the span lookup below widens the header to both spans.
        mLayoutManager = new GridLayoutManager(mContext, 2);
        list.setLayoutManager(mLayoutManager);
        list.addItemDecoration(new MainItemDecoration());
        adapter = new MainPanelAdapter(headerView, dataList);
        list.setAdapter(adapter);
        list.addOnScrollListener(onScrollListener);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 (the header) takes both columns and every item takes one, so
                // positions 1 and 2 share the first item row.
                return position == 0 ? 2 : 1;
            }
        });
        // Loads page 1 at once; the refresh and reload listeners are attached after this call.
        refresh();
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updateData clear the list, so a pull replaces its
                // contents instead of appending.
                pageIndex = 1;
                refresh();
            }
        });

        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                pageIndex = 1;
                refresh();
            }
        });

        // TimerTask runs off the UI thread, first after 1 second and then every 5 seconds, which
        // is why the page change is posted with runOnUiThread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks do nothing until updateData has given the pager an adapter with at least
                // one page.
                if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 0) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Moves one page forward and wraps at the end: with 3 banners, page 2
                            // goes to 0 and page 1 goes to 2.
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1 == mViewPager.getAdapter().getCount() ? 0 : mViewPager.getCurrentItem() + 1);
                        }
                    });
                }
            }
        }, 1000, 5000);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            // Loads more when more pages remain, the last visible position is within two of the
            // item count, and the previous request has finished. For example, with 21 items,
            // reaching position 19 triggers a load.
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - 2 && requestHandle.isFinished()) {
                // Incremented before refresh so the request carries the next page number;
                // onFailure steps it back if that page fails.
                pageIndex++;
                loadingSnackBar = Snackbar.with(mContext)
                        .text("正在加载更多...")
                        .actionLabel("取消")
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .color(0xFF434142)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                if (requestHandle != null)
                                    requestHandle.cancel(true);
                            }
                        })
                        .margin(0, 0, 0, (int) getResources().getDimension(R.dimen.main_tabBar_height))
                        .actionColor(getResources().getColor(R.color.white));
                refresh();
                SnackbarManager.show(loadingSnackBar, listContainer);
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        RequestParams requestParams = new RequestParams();
        // cate_name is always sent empty, so no category filter is applied.
        requestParams.put("cate_name", "");
        requestParams.put("pageNO", pageIndex);
        // The returned handle replaces the previous one, and the scroll listener reads it to check
        // for a load in progress.
        requestHandle = Post(Url.MAIN_PAGE, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The page that failed is asked for again by the next scroll; with nothing listed,
                // the reload button shows.
                if (pageIndex > 1)
                    pageIndex--;
                showLoadFailed(loadingSnackBar, dataList.isEmpty());
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                updateData(s);
            }
        });
    }

    public void updateData(String response) {
        Log.e("------", response);
        // Page 1 means a first load, pull or reload, so old items are dropped; later pages append.
        if (pageIndex == 1)
            dataList.clear();
        mSwipeRefresh.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        internalEmpty.setVisibility(View.GONE);
        com.alibaba.fastjson.JSONObject mainObject = JSON.parseObject(response);
        // getIntValue gives 0 when "maxPage" is absent, which leaves pageIndex not less than
        // pageCount and stops further paging.
        pageCount = mainObject.getIntValue("maxPage");
        // The banner adapter is rebuilt from "banner_arr" on every reply, later pages included,
        // and the indicator is bound to the new adapter.
        BannerAdapter bannerAdapter = new BannerAdapter(mainObject.getJSONArray("banner_arr"));
        mViewPager.setAdapter(bannerAdapter);
        indicator.setViewPager(mViewPager);
        // Items come from the "cate_arr" string parsed as a MainKind list; the adapter sees them
        // after the notify that follows.
        dataList.addAll(JSON.parseArray(mainObject.getString("cate_arr"), MainKind.class));
        adapter.notifyDataSetChanged();
        // Stops the pull spinner and removes the load-more snackbar, if one was shown, once the
        // page is in.
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onActivityCreated starts a new banner timer.
        timer.cancel();
    }
}
