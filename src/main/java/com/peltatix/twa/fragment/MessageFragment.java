/*
 * Lists messages from Url.MAIN_MESSAGE one per row, with the same paging scheme as the main grid.
 * A scroll near the end raises pageIndex and calls refresh, and a failed page steps pageIndex
 * back. After each successful page, updatePage calls loadAlreadySee, which reads message ids from
 * the local SQLite table "message" into alreadySee. The adapter was built over both dataList and
 * alreadySee, so notifying it redraws the rows with the current contents of both lists. onResume
 * notifies the adapter again when the fragment returns to view.
 */
package com.peltatix.twa.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.peltatix.twa.App;
import com.peltatix.twa.R;
import com.peltatix.twa.adapter.MessageAdapter;
import com.peltatix.twa.bean.Message;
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

public class MessageFragment extends BaseFragment {
    private LinearLayout progressContainer;
    private LinearLayout internalEmpty;
    private Button btn_reload;
    private FrameLayout listContainer;
    private RecyclerView list;
    private SwipeRefreshLayout mSwipeRefresh;
    private Toolbar toolbar;
    LinearLayoutManager mLayoutManager;
    MessageAdapter adapter;
    List<Message> dataList;
    /**
     * Message ids read from the local database; the adapter holds this same list object, so ids
     * added here take effect after a notify.
     */
    List<String> alreadySee = new ArrayList<>();
    /**
     * pageIndex is the 1-based page last requested, and pageCount is the server's "maxPage",
     * starting at 1 so no paging happens before the first reply.
     */
    int pageIndex = 1, pageCount = 1;
    RequestHandle requestHandle;
    Snackbar loadingSnackBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subject, container, false);
        return rootView;
    }


    public static MessageFragment getInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        toolbar.setTitle("消息");
    }

    private void initViews(View root) {
        // Built before the adapter, which receives this list object and shows whatever updatePage
        // puts into it.
        dataList = new ArrayList<>();
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        progressContainer = (LinearLayout) root.findViewById(R.id.progressContainer);
        list = ((RecyclerView) root.findViewById(R.id.list));
        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.mSwipeRefresh);
        btn_reload = (Button) root.findViewById(R.id.btn_reload);
        internalEmpty = (LinearLayout) root.findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) root.findViewById(R.id.listContainer);
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        mLayoutManager = new LinearLayoutManager(mContext);
        list.setLayoutManager(mLayoutManager);
        adapter = new MessageAdapter(dataList, alreadySee);
        list.setAdapter(adapter);
        // setOnScrollListener replaces any listener set earlier on this list, so this is the only
        // scroll listener.
        list.setOnScrollListener(onScrollListener);
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                // Back to page 1 so updatePage clears the list before filling it again.
                pageIndex = 1;
                refresh();
            }
        });
        refresh();
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                refresh();
            }
        });
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            // Requests the next page only when more pages remain, the last visible row is within
            // two of the end, and no request is still running.
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - 2 && requestHandle.isFinished()) {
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
                // refresh runs first so requestHandle points at the new request before the cancel
                // action could use it.
                refresh();
                SnackbarManager.show(loadingSnackBar, listContainer);
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        RequestParams params = new RequestParams();
        // Only the page number is sent with the request.
        params.put("pageNO", pageIndex);
        requestHandle = Post(Url.MAIN_MESSAGE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The page that failed is asked for again by the next scroll; with nothing listed,
                // the reload button shows.
                if (pageIndex > 1)
                    pageIndex--;
                showLoadFailed(loadingSnackBar, dataList.isEmpty());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                updatePage(responseString);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current dataList and alreadySee; the null check covers an
        // adapter that has not been built yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void updatePage(String responseString) {
        Log.e("------", responseString);
        // Page 1 replaces the list, and later pages append to it.
        if (pageIndex == 1)
            dataList.clear();
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        internalEmpty.setVisibility(View.GONE);
        com.alibaba.fastjson.JSONObject mainObject = JSON.parseObject(responseString);
        // getIntValue yields 0 when "maxPage" is missing, which ends paging.
        pageCount = mainObject.getIntValue("maxPage");
        // Rows come from the "msg_arr" string parsed as a list of Message.
        dataList.addAll(JSON.parseArray(mainObject.getString("msg_arr"), Message.class));
        adapter.notifyDataSetChanged();
        // Runs after every successful page, so the ids are read again from the database each time
        // a page arrives.
        loadAlreadySee();
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    private void loadAlreadySee() {
        //查询本地数据库获取已读信息
        SQLiteDatabase sqLiteDatabase = App.dbOpenHelper.getWritableDatabase();
        // Reads the message_id column of every row in table "message", with no filter and no bound
        // arguments.
        final Cursor cursor = sqLiteDatabase.rawQuery("select message_id from message", new String[]{});
        while (cursor.moveToNext()) {
            alreadySee.add(cursor.getString(0));
        }
        // Closed once all rows are read; the ids are already copied into alreadySee as strings.
        cursor.close();
        adapter.notifyDataSetChanged();
    }
}
