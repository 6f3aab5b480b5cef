/*
 * Base class for the app's screens. onCreate registers the activity with ActivityUtil's app
 * manager and creates one PersistentCookieStore; the store lives in a static field, so every later
 * activity reuses it. onDestroy cancels the last request and unregisters the activity. Subclasses
 * set their content, install a toolbar in initToolbar and then call initViews, which builds the
 * wait dialog and turns on the action bar's up arrow. Post and Get share one static
 * AsyncHttpClient, attach the shared cookie store before each call and keep the newest handle in
 * requestHandle. The remaining helpers wrap dialogs, toasts, list-failure display and navigation,
 * with default titles and button labels.
 */
package com.peltatix.twa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.peltatix.twa.R;
import com.peltatix.twa.utils.ActivityUtil;
import com.peltatix.twa.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nispok.snackbar.Snackbar;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and set to null in onDestroy. The dialog, toast and intent helpers
     * all read it, so calling them after onDestroy passes them null.
     */
    public Activity mContext;
    /**
     * True between onPause and onResume, false otherwise.
     */
    boolean isPause = false;
    /**
     * 默认的最大进度
     * 单位：这里默认使用百分比
     */
    long maxProgress = 100;

    /**
     * 用于网络请求
     */
    public static AsyncHttpClient httpClient = new AsyncHttpClient(); //实例化对象
    /**
     * Static and shared by all activities: the first onCreate to find it null creates it, and
     * Post/Get attach it to the shared client on every request.
     */
    public static PersistentCookieStore cookieStore = null;
    /**
     * Created by initViews, or lazily by showWaitDialog if initViews never ran.
     */
    ProgressDialog waitDialog;//等待对话框

    public View rootView;
    Toolbar toolbar;

    /**
     * Holds only the most recent request started through Post or Get. Each new call overwrites it,
     * so onDestroy can cancel only the last one.
     */
    RequestHandle requestHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //将当前Activity压入栈中
        ActivityUtil.getAppManager().addActivity(this);
        // Built with this activity as its context only while the store is null, so the first
        // activity to reach onCreate supplies it.
        if (cookieStore == null) {//初始化持久化cookie
            cookieStore = new PersistentCookieStore(this);//初始化对象
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 子类需要重写此方法!
     */
    public void initViews() {
        // Overrides must call super so the wait dialog and up navigation get set up. Each call
        // replaces any previous wait dialog.
        waitDialog = new ProgressDialog(mContext); //初始化
        // The action bar exists only once setSupportActionBar has run or the theme provides one.
        // The subclasses here install their toolbar in initToolbar and call initViews only after
        // that.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * 子类需要重写此方法!
     *
     * @param savedInstanceState
     */
    public void initViews(Bundle savedInstanceState) {
        // Same setup as initViews(), for subclasses that need the saved instance state.
        waitDialog = new ProgressDialog(mContext); //初始化
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * 子类需要重写此方法!
     */
    public void initToolbar() {

    }

    /**
     * 显示带消息的等待窗口
     *
     * @param message
     */
    public void showWaitDialog(String message) {
        // Lazy creation lets showWaitDialog work even before initViews has run.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(mContext); //初始化
        }
        waitDialog.setMessage(message);
        // If the dialog is already showing, repeated calls only change its message, so one dialog
        // is reused rather than stacked.
        if (!waitDialog.isShowing()) {
            waitDialog.show();//显示
        }
    }

    /**
     * 显示等待窗口
     */
    public void showWaitDialog() {
        // Uses the default loading message.
        showWaitDialog("正在加载...");//显示
    }

    public void dismissWaitDialog() {
        if (waitDialog != null)
            waitDialog.dismiss();//关闭
    }

    /**
     * 显示进度条窗口
     *
     * @param title       标题可以为空
     * @param message     消息可以为空
     * @param maxProgerss 最大值为 0 的时候默认所有数量是maxProgress 设置在 this.maxProgress 里面  默认是100
     * @param progerss    当前进度  如果最大值为 0 且当前进度超过100 会默认赋值当前进度为最大进度数值
     */
    public void showProgressDialog(String title, String message, long maxProgerss, long progerss) {
        /***
         * 首先判断窗口是否显示:
         * 因为现在一个activity里面同时只能打开一个进度对话框
         */
        if (progressDialog == null || !progressDialog.isShowing()) {
            // A new dialog is built only when none exists or the old one is hidden. While one is
            // showing, later calls update it in place, so each activity has at most one progress
            // dialog.
            progressDialog = new ProgressDialog(mContext); //初始化
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条对话框
        }
        // A null or empty title or message leaves the reused dialog's previous text unchanged.
        if (title != null && title.length() > 0) {//判断标题是否为空。为空不显示。
            progressDialog.setTitle(title);//设置标题
        }
        if (message != null && message.length() > 0) {//判断消息是否为空。为空不显示。
            progressDialog.setMessage(message);//设置消息
        }
        //判断最大值是否为0
        progressDialog.setMax((int) (maxProgerss == 0 ? (progerss > 100 ? progerss : maxProgress) : maxProgerss));//设置最大值
        // The maximum set just above works like this. With a nonzero maxProgerss it is used as
        // given. With 0 it falls back to maxProgress (100), unless progerss is above 100, in which
        // case progerss becomes the maximum. Examples: (0, 40) gives max 100 at 40; (0, 250) gives
        // max 250 at 250, a full bar; (500, 40) gives max 500. Both values are cast to int.
        progressDialog.setProgress((int) progerss);//设置当前进度
        progressDialog.show();//显示
    }

    public void showProgressDialog(String title, long maxProgerss, long progerss) {
        showProgressDialog(title, null, maxProgerss, progerss);
    }

    public void showProgressDialog(long maxProgerss, long progerss) {
        showProgressDialog(null, maxProgerss, progerss);
    }

    public void showProgressDialog(long progerss) {
        // A maximum of 0 selects the default scale described in showProgressDialog.
        showProgressDialog(0, progerss);
    }

    public void dismissProgressDialog() {
        // Dismisses only a dialog that is actually showing; calling it when none exists does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared by the showProgressDialog overloads and dismissProgressDialog above.
     */
    ProgressDialog progressDialog;//进度条对话框

    public void showAlertDialog(String title, String message, String button) {
        // The positive button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(mContext).setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null).show();
    }

    public void showAlertDialog(String message, String button) {
        // Supplies the default title "温馨提示".
        showAlertDialog("温馨提示", message, button);
    }

    public void showAlertDialog(String message) {
        showAlertDialog(message, "确认");
    }

    public void showNoCancelAlertDialog(String title, String message, String button) {
        // setCancelable(false) stops the back key and outside touches from closing the dialog;
        // only the button closes it.
        new AlertDialog.Builder(mContext).setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(button, null).show();
    }

    public void showNoCancelAlertDialog(String message, String button) {
        showNoCancelAlertDialog("温馨提示", message, button);
    }

    public void showNoCancelAlertDialog(String message) {
        showNoCancelAlertDialog(message, "确认");
    }

    public void showAlertDialog(String title, String message, String button, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(mContext).setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, clickListener).show();
    }


    public void showNoCancelAlertDialog(String title, String message, String button, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(mContext).setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(button, clickListener).show();
    }

    /**
     * 列表请求失败：关闭"加载更多"提示，结束加载状态并提示网络连接失败
     */
    public void showLoadFailed(Snackbar loadingSnackBar) {
        // Uses the window's decor view as the root, so the list ids must be in this activity's
        // content. This variant never offers reload and always ends with the toast.
        showLoadFailed(getWindow().getDecorView(), loadingSnackBar, false);
    }

    /**
     * @param root        含列表(list_content)的视图
     * @param offerReload 为 true 时显示重新加载按钮，代替提示
     */
    public void showLoadFailed(View root, Snackbar loadingSnackBar, boolean offerReload) {
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
        // Shows the list, hides the progress view and stops the swipe-refresh spinner. All three
        // ids must exist under root: a missing one makes findViewById return null and the call
        // throw, and mSwipeRefresh must be a SwipeRefreshLayout for the cast.
        root.findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
        root.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        ((SwipeRefreshLayout) root.findViewById(R.id.mSwipeRefresh)).setRefreshing(false);
        // With offerReload the empty/reload view is shown; otherwise a "network connection failed"
        // toast is shown instead.
        if (offerReload)
            root.findViewById(R.id.internalEmpty).setVisibility(View.VISIBLE);
        else
            showShortToast("网络连接失败");
    }

    /**
     * 弹出 短时间Toast 提示
     *
     * @param message
     */
    public void showShortToast(String message) {
        //show+短时间
        ToastUtil.showToast(mContext, message);
    }

    /**
     * 弹出 短时间Toast 提示
     *
     * @param stringId
     */
    public void showShortToast(@StringRes int stringId) {
        // Resolves the string resource, then delegates to the String version.
        showShortToast(getString(stringId));
    }

    /**
     * 弹出 Toast 提示
     *
     * @param message
     */
    public void showLongToast(String message) {
        ToastUtil.showToast(mContext, message);
    }

    /**
     * 弹出 Toast 提示
     *
     * @param stringId
     */
    public void showLongToast(@StringRes int stringId) {
        showLongToast(getString(stringId));
    }

    /**
     * 界面开启
     *
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        // Any exception from launching, for example ActivityNotFoundException, is caught and only
        // printed. Callers, including moveToNextPage, never see a failed launch.
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 界面关闭销毁
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears mContext and cancels the last request with interruption allowed. After the try
        // block the activity is removed from the app manager even if cancelling threw.
        try {
            mContext = null;
            if (requestHandle != null) {
                requestHandle.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //将当前Activity从栈顶移除
        ActivityUtil.getAppManager().finishActivity(this);
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle) {
        // Defaults to building a fresh Intent.
        moveToNextPage(cls, bundle, false);
    }

    /**
     * 跳转到下一个界面
     *
     * @param cls    跳转的界面
     * @param bundle 跳转需要传递的参数
     */
    public void moveToNextPage(@NonNull Class<?> cls, Bundle bundle, boolean mCurrentIntent) {
        Intent intent;
        // False builds a new Intent. True reuses this activity's own launching Intent: setClass
        // retargets that same object, and its existing extras go along, with bundle entries
        // replacing matching keys.
        if (!mCurrentIntent)
            intent = new Intent();
        else
            intent = mContext.getIntent();
        intent.setClass(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Goes through the overridden startActivity, so launch errors are swallowed.
        startActivity(intent);
    }

    public Activity getContext() {
        return mContext;
    }

    /**
     * 跳转到下一个界面
     *
     * @param cls 跳转的界面
     */
    public void moveToNextPage(Class<?> cls) {
        moveToNextPage(cls, null);
    }

    /**
     * 网络请求相关
     */
    public RequestHandle Post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // The client is static and shared, so the cookie store is re-attached before every
        // request.
        httpClient.setCookieStore(cookieStore);
        // Replaces the stored handle; only this newest request stays cancellable from onDestroy.
        requestHandle = httpClient.post(url, params, responseHandler);
        return requestHandle;
    }

    public RequestHandle Post(String url, ResponseHandlerInterface responseHandler) {
        // Sends no parameters.
        return Post(url, null, responseHandler);
    }

    public RequestHandle Get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        httpClient.setCookieStore(cookieStore);
        requestHandle = httpClient.get(url, params, responseHandler);
        return requestHandle;
    }

    public RequestHandle Get(String url, ResponseHandlerInterface responseHandler) {
        return Get(url, null, responseHandler);
    }

    /**
     * 根据id获取到要使用的控件
     *
     * @param <T>
     * @param id
     * @return
     */
    public <T extends View> T $(int id) {
        // The cast is unchecked: it returns null for an absent id, and a wrong T fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * 导航按钮相关
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // getLocalClassName is relative to the app package. The home arrow acts as back
                // everywhere except the activity named "activity.OrderAllActivity", which breaks
                // out of the switch and falls through to the superclass handler.
                if (!getLocalClassName().equals("activity.OrderAllActivity")) {
                    onBackPressed();
                    return true;
                } else {
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    void refresh() {
        // In this class the method does no work either way. DownLoadActivity overrides it to
        // reload its lists.
        if (mContext != null && Build.VERSION.SDK_INT == 17 && isDestroyed()) {
            return;
        }
    }
}
