/*
 * Shows a list of ActiveDetails in a two-column grid, using data the caller pushes through
 * setDownloadData rather than a network request. The list and adapter exist from construction, so
 * data can be set before or after the view is built. initViews only binds views, attaches the
 * adapter and turns off pull-to-refresh.
 */
package com.peltatix.twa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peltatix.twa.R;
import com.peltatix.twa.adapter.DownloadActiveAdapter;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.decoration.ActiveItemDecoration;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class DownLoadPageFragment extends BaseFragment {
	public static final int PAGE_KIND_DOWNLOADING = 0;
	public static final int PAGE_KIND_DOWNLOAD_END = 1;
	int downloadPage = PAGE_KIND_DOWNLOADING;
	private LinearLayout progressContainer;
	private RecyclerView list;
	private List<ActiveDetails> dataList = new ArrayList<>();
	private Button btn_reload;
	private LinearLayout internalEmpty;
	private SwipeRefreshLayout mSwipeRefresh;
	private FrameLayout listContainer;
	private RequestHandle requestHandle;
	private DownloadActiveAdapter adapter = new DownloadActiveAdapter(dataList);

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recycler_view, null);
	}

	/**
	 * @param kind 页面类型
	 */
	public static DownLoadPageFragment getInstance(int kind) {
		DownLoadPageFragment instance = new DownLoadPageFragment();
		// The kind goes into a field, not the arguments bundle, so a fragment recreated by the
		// system holds PAGE_KIND_DOWNLOADING.
		instance.downloadPage = kind;
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The super call must come first: it sets rootView from getView(), which the $ lookups in
		// initViews need.
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		progressContainer = $(R.id.progressContainer);
		list = $(R.id.list);
		mSwipeRefresh = $(R.id.mSwipeRefresh);
		btn_reload = $(R.id.btn_reload);
		internalEmpty = $(R.id.internalEmpty);
		listContainer = $(R.id.listContainer);
		list.setLayoutManager(new GridLayoutManager(mContext, 2));
		list.addItemDecoration(new ActiveItemDecoration());
		list.setAdapter(adapter);
		mSwipeRefresh.setEnabled(false);
	}

	@Override
	public void initToolbar() {
		super.initToolbar();
	}

	/**
	 * Replaces the contents in place so the adapter keeps the same list. activeList must be
	 * non-null, and passing dataList itself leaves it empty because it is cleared before the copy.
	 */
	public void setDownloadData(List<ActiveDetails> activeList) {
		dataList.clear();
		dataList.addAll(activeList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refresh() {
		super.refresh();
	}
}
