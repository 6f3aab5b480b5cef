/*
 * Lists, in a two-column grid, the events whose ids are saved in the local listen table. refresh
 * reads every id, joins them with commas and posts them to the server, and the act_arr array in
 * the reply replaces the list content. onCreate runs initToolbar, which calls initViews, which
 * starts the first refresh.
 */
package com.peltatix.twa.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.peltatix.twa.App;
import com.peltatix.twa.R;
import com.peltatix.twa.adapter.ActiveAdapter;
import com.peltatix.twa.bean.Active;
import com.peltatix.twa.decoration.ActiveItemDecoration;
import com.peltatix.twa.utils.Url;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我听过的：打开过详情的活动，id保存在本地listen表中
 */
public class ListenInActivity extends BaseActivity {
    private List<Active> dataList = new ArrayList<>();
    private ActiveAdapter adapter = new ActiveAdapter(dataList);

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
        // The list stays hidden behind the progress view until the first successful reply.
        $(R.id.listContainer).setVisibility(View.GONE);
        $(R.id.progressContainer).setVisibility(View.VISIBLE);
        RecyclerView list = $(R.id.list);
        list.setLayoutManager(new GridLayoutManager(mContext, 2));
        list.addItemDecoration(new ActiveItemDecoration());
        list.setAdapter(adapter);
        refresh();
    }

    @Override
    void refresh() {
        List<String> ids = new ArrayList<>();
        // Reads every saved id, and the cursor is closed before the request is sent.
        Cursor cursor = App.dbOpenHelper.getReadableDatabase().rawQuery("select act_id from listen", new String[]{});
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        RequestParams params = new RequestParams();
        // For example, ids 3, 7 and 12 are sent as "3,7,12"; with no rows the value is an empty
        // string.
        params.put("act_id", TextUtils.join(",", ids));
        requestHandle = Post(Url.USER_GET_ACT, params, new TextHttpResponseHandler() {
            // Failures are ignored, so the progress view stays visible.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                $(R.id.listContainer).setVisibility(View.VISIBLE);
                $(R.id.progressContainer).setVisibility(View.GONE);
                dataList.clear();
                // The reply is a JSON object whose act_arr field holds the array of events.
                dataList.addAll(JSON.parseArray(JSON.parseObject(responseString).getString("act_arr"), Active.class));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("我听过的");
        initViews();
    }
}
