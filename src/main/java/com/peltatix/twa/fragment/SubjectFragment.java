/*
 * Shows a paged list of subjects loaded from the server, with pull-to-refresh, a reload button,
 * loading more pages on scroll, and a search box that opens a results screen. onActivityCreated
 * wires the views through initViews, which also starts the first load. refresh posts the current
 * pageIndex with the user token, and updateData parses the reply into dataList. pageIndex,
 * pageCount and requestHandle are shared by the refresh callbacks and the scroll listener:
 * pageIndex is raised before a scroll load and lowered again when it fails, and requestHandle
 * stops a second load from starting while one is running.
 */
package com.peltatix.twa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import com.peltatix.twa.activity.SearchResultSubjectActivity;
import com.peltatix.twa.adapter.SubjectAdapter;
import com.peltatix.twa.bean.Subject;
import com.peltatix.twa.decoration.SubjectItemDecoration;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SubjectFragment extends BaseFragment {
    private Toolbar toolbar;
    private LinearLayout progressContainer;
    private RecyclerView list;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayout internalEmpty;
    private FrameLayout listContainer;
    private Button btn_reload;

    /**
     * The adapter is built on this list; updateData clears or extends this same object and then
     * calls notifyDataSetChanged, so it is never reassigned.
     */
    List<Subject> dataList;
    LinearLayoutManager mLayoutManager;
    SubjectAdapter adapter;
    /**
     * pageIndex is the 1-based page sent as pageNO; pageCount comes from the reply's maxPage. Both
     * start at 1, so the scroll listener loads nothing before the first reply arrives.
     */
    int pageIndex = 1;
    int pageCount = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only available after onCreateView, so the views are wired here; initViews
        // also fires the first request.
        initViews(getView());
        toolbar.setTitle("主题");
        toolbar.inflateMenu(R.menu.menu_subject);
        // The menu must be inflated before this line, or findItem has no item to return.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        searchView.setQueryHint("搜索、主题活动、兴趣");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(mContext, SearchResultSubjectActivity.class);
                intent.putExtra("search", query);
                startActivity(intent);
                toolbar.getMenu().findItem(R.id.action_search).collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; a search starts only on submit.
                return true;
            }
        });
    }

    public static SubjectFragment getInstance(){
        return new SubjectFragment();
    }

    private void initViews(View root){
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        progressContainer = (LinearLayout) root.findViewById(R.id.progressContainer);
        list = (RecyclerView) root.findViewById(R.id.list);
        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.mSwipeRefresh);
        btn_reload = (Button) root.findViewById(R.id.btn_reload);
        internalEmpty = (LinearLayout) root.findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) root.findViewById(R.id.listContainer);
        dataList = new ArrayList<>();
        adapter = new SubjectAdapter(dataList);
        mLayoutManager = new LinearLayoutManager(mContext);
        list.setLayoutManager(mLayoutManager);
        list.addItemDecoration(new SubjectItemDecoration());
        list.setAdapter(adapter);
        list.setOnScrollListener(onScrollListener);
        list.setItemAnimator(new DefaultItemAnimator());
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress view in place of the list until updateData swaps them back.
                listContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                pageIndex = 1;
                refresh();
            }
        });
        refresh();
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes updateData replace the list instead of appending to
                // it.
                pageIndex = 1;
                refresh();
            }
        });
    }

    /**
     * Handle of the latest request; the scroll listener and the snackbar's cancel action both read
     * it.
     */
    RequestHandle requestHandle;
    @Override
    public void refresh() {
        super.refresh();
        RequestParams params = new RequestParams();
        params.put("pageNO",pageIndex);
        params.put("token", UserInfo.token);
        requestHandle = Post(Url.MAIN_SUBJECT, params, new TextHttpResponseHandler() {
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

    private void updateData(String data){
        Log.e("------", data);
        // Page 1 replaces the list and later pages append, e.g. 10 items plus a second page of 10
        // gives 20.
        if(pageIndex == 1){
            dataList.clear();
        }
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        internalEmpty.setVisibility(View.GONE);
        JSONObject mainObject = JSON.parseObject(data);
        // If maxPage is 1 or less, pageIndex < pageCount is false and scrolling never loads more.
        pageCount = mainObject.getIntValue("maxPage");
        dataList.addAll(JSON.parseArray(mainObject.getString("theme_arr"),Subject.class));
        adapter.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner and hides the "loading more" snackbar; that snackbar
        // is null until the first scroll load.
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    Snackbar loadingSnackBar;
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With 20 items, a last visible position of 18 meets 18 >= 20 - 2, so the next page
            // loads.
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            // 剩下不到2个item时自动加载下一页
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - 2
                    && (requestHandle == null || requestHandle.isFinished())) {
                //设置正在加载更多
                pageIndex++;
                // The snackbar stays until updateData dismisses it, its action cancels the running
                // request, and its bottom margin lifts it above the tab bar.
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
                        })
                        .margin(0, 0, 0, (int) getResources().getDimension(R.dimen.main_tabBar_height))
                        .actionColor(getResources().getColor(R.color.white));
                // refresh runs first so requestHandle already points at the new request when the
                // cancel action can be tapped.
                refresh();
                SnackbarManager.show(loadingSnackBar, listContainer);
            }
        }
    };
}
