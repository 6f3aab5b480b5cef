/*
 * Shows the user's saved items in two tabs, activities and topics, backed by CollectActiveFragment
 * and CollectSubjectFragment. onCreate inflates the layout and calls initToolbar, which installs
 * the toolbar as the action bar before calling initViews, so the base class can enable the up
 * arrow.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.peltatix.twa.R;
import com.peltatix.twa.adapter.FragmentPagerAdapter;
import com.peltatix.twa.fragment.CollectActiveFragment;
import com.peltatix.twa.fragment.CollectSubjectFragment;
import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectListActivity extends BaseActivity {
    ViewPager mViewPager;
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_collect_list, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        mViewPager = $(R.id.mViewPager);
        mTabLayout = $(R.id.mTabLayout);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(CollectActiveFragment.getInstance());
        fragmentList.add(CollectSubjectFragment.getInstance());

        // Titles pair with fragments by position: tab 0 is "活动" for the active fragment and tab 1
        // is "主题" for the subject fragment. Both lists must keep the same order and length.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, Arrays.asList("活动", "主题"));

        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Each time initViews runs, a long snackbar hints that a long press deletes a saved item.
        Snackbar.with(mContext)
                .actionLabel("知道了")
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                .text("长按删除收藏")
                .show(mContext);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("我的收藏");
        initViews();
    }
}
