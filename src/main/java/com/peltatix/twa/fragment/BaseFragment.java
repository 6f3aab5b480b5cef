package com.peltatix.twa.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.peltatix.twa.activity.BaseActivity;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nispok.snackbar.Snackbar;

/**
 * Fragment基类
 */
@SuppressWarnings ("unchecked")
public class BaseFragment extends Fragment {

	protected BaseActivity mContext;
	protected View         rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (BaseActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = rootView == null ? getView() : rootView;
	}

	public void refresh() {

	}

	public void initViews() {

	}

	public void initToolbar() {

	}

	Toolbar toolbar;

	/**
	 * 初始化Toolbar
	 *
	 * @param layoutId toolbar自定义层布局ID
	 * @return Toolbar
	 */
	public Toolbar initToolbar(@LayoutRes int layoutId) {
		toolbar.removeAllViews();
		toolbar.addView(View.inflate(mContext, layoutId, null));
		toolbar.setContentInsetsAbsolute(0, 0);
		return toolbar;
	}

	ProgressDialog waitDialog;

	/**
	 * 显示等待对话框
	 *
	 * @param message 提示语
	 */
	public void showWaitDialog(String message) {
		((BaseActivity) getActivity()).showWaitDialog(message);
	}

	/**
	 * 显示等待对话框,提示语为"正在加载..."
	 */
	public void showWaitDialog() {
		showWaitDialog("正在加载...");
	}

	/**
	 * 关闭等待对话框
	 */
	public void dismissWaitDialog() {
		((BaseActivity) getActivity()).dismissWaitDialog();
	}


	/**
	 *
	 * @param title  标题
	 * @param msg    提示语
	 * @param max    最大值
	 * @param cur    当前进度
	 */
	public void showProgressDialog(String title, String msg, long max, long cur) {
		((BaseActivity) getActivity()).showProgressDialog(title, msg, max, cur);
	}

	/**
	 *
	 * @param title 标题
	 * @param max   最大值
	 * @param cur   当前进度
	 */
	public void showProgressDialog(String title, long max, long cur) {
		((BaseActivity) getActivity()).showProgressDialog(title, max, cur);
	}

	/**
	 *
	 * @param max 最大值
	 * @param cur 当前进度
	 */
	public void showProgressDialog(long max, long cur) {
		((BaseActivity) getActivity()).showProgressDialog(max, cur);
	}

	/**
	 * @param progress 当前进度
	 */
	public void showProgressDialog(long progress) {
		((BaseActivity) getActivity()).showProgressDialog(progress);
	}

	/**
	 * 关闭ProgressDialog
	 */
	public void dismissProgressDialog() {
		((BaseActivity) getActivity()).dismissProgressDialog();
	}

	/**
	 * 显示提示框
	 * @param title   标题
	 * @param message 提示语
	 * @param button  按钮文字
	 */
	public void showAlertDialog(String title, String message, String button) {
		((BaseActivity) getActivity()).showAlertDialog(title, message, button);
	}


	/**
	 * @param message 提示语
	 * @param button  按钮文字
	 */
	public void showAlertDialog(String message, String button) {
		showAlertDialog("温馨提示", message, button);
	}

	/**
	 * @param message 提示语
	 */
	public void showAlertDialog(String message) {
		showAlertDialog(message, "确认");
	}

	/**
	 * 显示提示框,无返回键
	 * @param title   标题
	 * @param message 提示语
	 * @param button  按钮文字
	 */
	public void showNoCancelAlertDialog(String title, String message, String button) {
		((BaseActivity) getActivity()).showNoCancelAlertDialog(title, message, button);
	}

	/**
	 * @param message 提示语
	 * @param button  按钮文字
	 */
	public void showNoCancelAlertDialog(String message, String button) {
		showNoCancelAlertDialog("温馨提示", message, button);
	}

	/**
	 * @param message 提示语
	 */
	public void showNoCancelAlertDialog(String message) {
		showNoCancelAlertDialog(message, "确认");
	}

	/**
	 * 显示提示框
	 * @param title    标题
	 * @param message  提示语
	 * @param button   按钮文字
	 * @param listener 按钮点击事件监听
	 */
	public void showAlertDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
		((BaseActivity) getActivity()).showAlertDialog(title, message, button, listener);
	}

	/**
	 * 显示提示框,无返回键
	 * @param title    标题
	 * @param message  提示语
	 * @param button   按钮文字
	 * @param listener 按钮点击事件监听
	 */
	public void showNoCancelAlertDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
		((BaseActivity) getActivity()).showNoCancelAlertDialog(title, message, button, listener);
	}

	/**
	 * 列表请求失败：结束加载状态，offerReload 时显示重新加载按钮，否则提示网络连接失败
	 */
	public void showLoadFailed(Snackbar loadingSnackBar, boolean offerReload) {
		((BaseActivity) getActivity()).showLoadFailed(rootView, loadingSnackBar, offerReload);
	}

	/**
	 * 显示Toast
	 * @param message 提示语
	 */
	public void showShortToast(String message) {
		((BaseActivity) getActivity()).showShortToast(message);
	}

	/**
	 * 显示Toast
	 * @param resId 提示语ID
	 */
	public void showShortToast(@StringRes int resId) {
		showShortToast(getString(resId));
	}

	/**
	 * 显示Toast
	 * @param message 提示语
	 */
	public void showLongToast(String message) {
		((BaseActivity) getActivity()).showLongToast(message);
	}

	/**
	 * 显示Toast
	 * @param resId 提示语ID
	 */
	public void showLongToast(@StringRes int resId) {
		showLongToast(getString(resId));
	}

	/**
	 * 返回键回调
	 */
	public void onBackPressed() {
	}


	/**
	 * 获取Context
	 * @return context
	 */
	@Override
	public Activity getContext() {
		return mContext.getContext();
	}


	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * 跳转到下一界面
	 * @param cls    下一界面
	 * @param bundle 数据
	 */
	public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle) {
		moveToNextPage(cls, bundle, false);
	}

	/**
	 * 跳转到下一界面
	 * @param cls         下一界面
	 * @param bundle      数据
	 * @param rewriteIntent 使用当前界面的intent
	 */
	public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle, boolean rewriteIntent) {
		Intent intent = mContext.getIntent();
		if (!rewriteIntent) {
			intent = new Intent();
		}
		intent.setClass(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 跳转到下一界面
	 * @param cls 下一界面
	 */
	public void moveToNextPage(Class<?> cls) {
		moveToNextPage(cls, null);
	}

	/**
	 * 发送Post请求
	 * @param url             url
	 * @param params          参数
	 * @param responseHandler 回调
	 * @return RequestHandle 使用RequestHandle.cancel()可取消请求
	 */
	public RequestHandle Post(String url, com.loopj.android.http.RequestParams params, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
		return mContext.Post(url, params, responseHandler);
	}

	public RequestHandle Post(String url, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
		return Post(url, null, responseHandler);
	}

	/**
	 * 发送Get请求
	 * @param url             url
	 * @param params          参数
	 * @param responseHandler 回调
	 * @return RequestHandle 使用RequestHandle.cancel()可取消请求
	 */
	public RequestHandle Get(String url, com.loopj.android.http.RequestParams params, com.loopj.android.http.ResponseHandlerInterface responseHandler) {
		return mContext.Get(url, params, responseHandler);
	}

	public RequestHandle Get(String url, ResponseHandlerInterface responseHandler) {
		return Get(url, null, responseHandler);
	}

	/**
	 * 获取View
	 *
	 * @param id view的id
	 * @return view
	 */
	public <T extends View> T $(int id) {
		return (T) rootView.findViewById(id);
	}
}
