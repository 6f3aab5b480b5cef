/*
 * Shows the user's collected subjects in a single-column list. initViews binds the shared layout,
 * shows the progress view, links a SubjectAdapter to dataList and calls refresh. refresh posts the
 * stored token to the same endpoint used for collected activities. updateData reads the response's
 * theme_arr array into dataList, shows the list in place of the progress view and stops the
 * pull-to-refresh spinner.
 */
package com.peltatix.twa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.peltatix.twa.adapter.SubjectAdapter;
import com.peltatix.twa.bean.Subject;
import com.peltatix.twa.decoration.SubjectItemDecoration;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 收藏专题Fragment
 */
public class CollectSubjectFragment extends BaseFragment {
	/**
	 * Stays 1 in this class, so each response clears dataList and replaces its contents.
	 */
	int pageIndex = 1;
	int pageCount = 1;
	private LinearLayout         progressContainer;
	private RecyclerView         list;
	List<Subject>       dataList;
	SubjectAdapter      adapter;
	private Button              btn_reload;
	private LinearLayout        internalEmpty;
	private SwipeRefreshLayout  mSwipeRefresh;
	private FrameLayout         listContainer;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is set here so that $ works in initViews; the base onActivityCreated leaves a
		// non-null rootView as is.
		rootView = inflater.inflate(R.layout.fragment_subject, null);
		return rootView;
	}

	public static CollectSubjectFragment getInstance() {
		return new CollectSubjectFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		$(R.id.appBarLayout).setVisibility(View.GONE);
		list = $(R.id.list);
		progressContainer = $(R.id.progressContainer);
		list = $(R.id.list);
		mSwipeRefresh = $(R.id.mSwipeRefresh);
		btn_reload = $(R.id.btn_reload);
		internalEmpty = $(R.id.internalEmpty);
		listContainer = $(R.id.listContainer);
		listContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		// dataList is created before the adapter so both share one list, which updateData edits in
		// place.
		dataList = new ArrayList<>();
		adapter = new SubjectAdapter(dataList);
		list.setLayoutManager(new LinearLayoutManager(mContext));
		list.addItemDecoration(new SubjectItemDecoration());
		list.setAdapter(adapter);
		// The first load starts before the refresh listener is set; the listener later sends the
		// same request.
		refresh();
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	@Override
	public void refresh() {
		// The base refresh is empty, so this call adds nothing.
		super.refresh();
		RequestParams params = new RequestParams();
		params.put("token", UserInfo.token);
		Post(Url.USER_STOW_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the base class gets no snackbar and offers no reload button.
				showLoadFailed(null, false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				updateData(responseString);
			}
		});
	}

	/**
	 * Example: a response with two theme_arr entries leaves dataList holding just those two.
	 */
	private void updateData(String data) {
		Log.e("------", data);
		if (pageIndex == 1) {
			dataList.clear();
		}
		listContainer.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
		JSONObject mainObject;
		mainObject = JSON.parseObject(data);
		dataList.addAll(JSON.parseArray(mainObject.getString("theme_arr"), Subject.class));
		adapter.notifyDataSetChanged();
		mSwipeRefresh.setRefreshing(false);
	}
}
