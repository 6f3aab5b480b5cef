/*
 * Lists downloads in two tabs, in progress and finished, fed by DownloadService through a bound
 * DownloadBinder. initToolbar installs the toolbar, calls initViews to build both
 * DownLoadPageFragment pages and the ServiceConnection, then creates the service Intent. onResume
 * binds and onPause unbinds. Data comes in two ways: the binder's loadPageData callback pushes a
 * list, and refresh pulls one with getPageDownloadData. Both split items by download status and
 * hand each page its share. finish and onDestroy clear the binder's listeners and unbind.
 */
package com.peltatix.twa.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.peltatix.twa.R;
import com.peltatix.twa.adapter.FragmentPagerAdapter;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.fragment.DownLoadPageFragment;
import com.peltatix.twa.services.DownloadBinder;
import com.peltatix.twa.services.DownloadService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownLoadActivity extends BaseActivity {

    FragmentPagerAdapter adapter;
    List<String> titles;
    /**
     * Index 0 is the in-progress page and index 1 the finished page. Both refresh and the binder
     * callback rely on this order.
     */
    private List<DownLoadPageFragment> fragmentList;
    TabLayout mTabLayout;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_down_load, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        titles = Arrays.asList("正在下载", "已下载");
        fragmentList = new ArrayList<>();
        fragmentList.add(DownLoadPageFragment.getInstance(DownLoadPageFragment.PAGE_KIND_DOWNLOADING));
        fragmentList.add(DownLoadPageFragment.getInstance(DownLoadPageFragment.PAGE_KIND_DOWNLOAD_END));
        mTabLayout = $(R.id.mTabLayout);
        mViewPager = $(R.id.mViewPager);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);


        // Created once here and reused for every bindService call in onResume.
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the service's onBind returns a DownloadBinder.
                downloadBinder = (DownloadBinder) service;
                if (downloadBinder != null) {
                    // Registered on each connection and replacing any earlier listener, so pushed
                    // updates reach the current fragments.
                    downloadBinder.setBinderListener(new DownloadBinder.OnServiceBinderListener() {
                        @Override
                        public void loadPageData(ArrayList dataList) {
                            if (dataList != null) {
                                Log.e("------sdffs", "reload   " + dataList.size());
                                List<ActiveDetails> downloading = new ArrayList<ActiveDetails>();
                                List<ActiveDetails> downloadend = new ArrayList<ActiveDetails>();
                                for (int i = 0; i < dataList.size(); i++) {
                                    // Items whose status is end go to the finished page; any other
                                    // status goes to in progress. Example: statuses [end, running,
                                    // end] give in progress 1 item and finished 2.
                                    if (((ActiveDetails) dataList.get(i)).getDownLoadStatus() == DownloadService.DownLoadStatus.end) {
                                        downloadend.add(((ActiveDetails) dataList.get(i)));
                                    } else {
                                        downloading.add(((ActiveDetails) dataList.get(i)));
                                    }
                                }
                                fragmentList.get(0).setDownloadData(downloading);
                                fragmentList.get(1).setDownloadData(downloadend);
                            }
                        }
                    });
                }
                // Once connected the binder is non-null, so this pull fills both pages right away.
                refresh();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                // Cleared so refresh only logs instead of calling a lost binder.
                downloadBinder = null;
            }
        };
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("我的下载");
        initViews();
        // Built after initViews. onResume runs after onCreate, so the Intent exists by the time
        // bindService needs it.
        downloadIntent = new Intent(getApplicationContext(), DownloadService.class);
        downloadIntent.putExtra("type", DownloadService.SHOW_ACTIVE_LIST);
    }

    private DownloadBinder downloadBinder;
    private ServiceConnection downloadConnection;
    private Intent downloadIntent;

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("------","resume");
        downloadIntent.putExtra("type", DownloadService.SHOW_ACTIVE_LIST);
        // Binds on every resume, paired with the unbind in onPause. BIND_AUTO_CREATE starts the
        // service if it is not running.
        bindService(downloadIntent, downloadConnection, BIND_AUTO_CREATE);
        // Binding is asynchronous. On the first resume the binder is still null and this only
        // logs; the pages fill in onServiceConnected. onPause does not clear downloadBinder, so
        // later resumes pull through the earlier binder.
        refresh();
    }

    @Override
    public void refresh() {
        if (downloadBinder == null) {
            Log.e("------", "download binder is null");
        } else {
            // Same split as the callback in initViews: status end goes to the finished page,
            // everything else to in progress.
            List<ActiveDetails> dataList = downloadBinder.getPageDownloadData("");
            if (dataList != null) {
                Log.e("------", "dataList.size()    " + dataList.size());
                List<ActiveDetails> downloading = new ArrayList<ActiveDetails>();
                List<ActiveDetails> downloadend = new ArrayList<ActiveDetails>();
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getDownLoadStatus() == DownloadService.DownLoadStatus.end) {
                        downloadend.add(dataList.get(i));
                    } else {
                        downloading.add(dataList.get(i));
                    }
                }
                fragmentList.get(0).setDownloadData(downloading);
                fragmentList.get(1).setDownloadData(downloadend);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloadConnection != null) {
            try {
                // Bind and unbind must stay paired one for one. The catch covers unbinding when no
                // binding is active.
                unbindService(downloadConnection);// 必须与onResume成对出现  对于同一Context如果调用过两次bindService，那么
                // unbindService 也必须调用两次
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching every listener stops the service from calling into this finished activity's
        // fragments.
        if (downloadBinder != null) {
            downloadBinder.setBinderListener(null);
            downloadBinder.setDownloadListener(null);
            downloadBinder.setStatusChangeListener(null);
        }
        if (downloadConnection != null) {
            try {
                unbindService(downloadConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulled so the other cleanup path and onPause skip unbinding a second time.
            downloadConnection = null;
        }
    }

    @Override
    public void finish() {
        // finish runs the same cleanup immediately, so listeners are detached and the service
        // unbound before onPause and onDestroy; those then find downloadConnection null and skip
        // the unbind.
        super.finish();
        if (downloadBinder != null) {
            downloadBinder.setBinderListener(null);
            downloadBinder.setDownloadListener(null);
            downloadBinder.setStatusChangeListener(null);
        }
        if (downloadConnection != null) {
            try {
                unbindService(downloadConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadConnection = null;
        }
    }

}
