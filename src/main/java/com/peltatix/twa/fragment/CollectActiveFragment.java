/*
 * Shows the user's collected activities in a two-column grid. initViews binds the shared list
 * layout, shows the progress view and posts the stored token. updatePage then fills the list from
 * the response's act_arr array, swaps the progress view for the list and stops the pull-to-refresh
 * spinner. Each pull-to-refresh sends the same request again.
 */
package com.peltatix.twa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.peltatix.twa.adapter.ActiveAdapter;
import com.peltatix.twa.bean.Active;
import com.peltatix.twa.decoration.ActiveItemDecoration;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CollectActiveFragment extends BaseFragment {
	Snackbar snackbar;
	/**
	 * Stays 1 in this class, so updatePage clears the list and each response replaces it rather
	 * than appending.
	 */
	int pageIndex = 1;
	int pageCount = 1;
	private LinearLayout progressContainer;
	private RecyclerView list;
	private List<Active>        dataList;
	private ActiveAdapter       adapter;
	private Button              btn_reload;
	private LinearLayout        internalEmpty;
	private SwipeRefreshLayout  mSwipeRefresh;
	private FrameLayout         listContainer;
	private RequestHandle       requestHandle;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigning rootView here lets the $ lookups in initViews work; the base onActivityCreated
		// keeps a non-null rootView as is.
		rootView = inflater.inflate(R.layout.activity_active_list, null);
		return rootView;
	}

	public static CollectActiveFragment getInstance() {
		return new CollectActiveFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		// The shared layout's app bar is hidden in this fragment.
		$(R.id.appBarLayout).setVisibility(View.GONE);
		list = $(R.id.list);
		dataList = new ArrayList<>();
		progressContainer = $(R.id.progressContainer);
		list = $(R.id.list);
		mSwipeRefresh = $(R.id.mSwipeRefresh);
		btn_reload = $(R.id.btn_reload);
		internalEmpty = $(R.id.internalEmpty);
		listContainer = $(R.id.listContainer);
		listContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		// The adapter reads dataList, which updatePage edits in place before notifyDataSetChanged,
		// so the field must keep this same list object.
		adapter = new ActiveAdapter(dataList);
		list.setLayoutManager(new GridLayoutManager(mContext, 2));
		list.addItemDecoration(new ActiveItemDecoration());
		list.setAdapter(adapter);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		refresh();
	}

	@Override
	public void refresh() {
		RequestParams params = new RequestParams();
		params.put("token", UserInfo.token);
		// Posting returns the handle kept in requestHandle; the result arrives later through
		// onSuccess or onFailure.
		requestHandle = Post(Url.USER_STOW_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the base class gets no snackbar and offers no reload button.
				showLoadFailed(null, false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				updatePage(responseString);
			}
		});
	}

	/**
	 * Example: a response whose act_arr holds three items empties the list and shows exactly those
	 * three.
	 */
	private void updatePage(String data) {
		Log.e("------", data);
		if (pageIndex == 1) {
			dataList.clear();
		}
		listContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		JSONObject mainObject;
		mainObject = JSON.parseObject(data);
		dataList.addAll(JSON.parseArray(mainObject.getString("act_arr"), Active.class));
		adapter.notifyDataSetChanged();
		mSwipeRefresh.setRefreshing(false);
	}
}
