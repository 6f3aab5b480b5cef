/*
 * Builds the main screen from four fragments in a ViewPager: home, subject, message and mine. The
 * pager is linked to a tab bar. Unlike the other screens, onCreate calls initViews directly and
 * sets up no toolbar.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.peltatix.twa.R;
import com.peltatix.twa.adapter.FragmentPagerAdapter;
import com.peltatix.twa.fragment.MainFragment;
import com.peltatix.twa.fragment.MessageFragment;
import com.peltatix.twa.fragment.MineFragment;
import com.peltatix.twa.fragment.SubjectFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 主界面：首页、主题、消息、我的四个标签页，底部为标签栏
 */
public class MainActivity extends BaseActivity {
    ViewPager mViewPager;
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(rootView);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        mViewPager = $(R.id.mViewPager);
        mTabLayout = $(R.id.mTabLayout);
        // The order of the fragments must match the order of the titles on the next line; for
        // example, index 0 is the home fragment with the title 首页.
        List<Fragment> fragmentList = Arrays.<Fragment>asList(MainFragment.getInstance(), SubjectFragment.getInstance(),
                MessageFragment.getInstance(), MineFragment.getInstance());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, Arrays.asList("首页", "主题", "消息", "我的")));
        // Creates one tab per page from the adapter's titles and keeps the selected tab and the
        // selected page in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
