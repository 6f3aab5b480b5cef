/*
 * Shows the about screen by inflating its layout into rootView and setting a toolbar with a fixed
 * title.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.peltatix.twa.R;

/**
 * @see 关于
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_about, null);
        setContentView(rootView);
        // initToolbar calls initViews itself, so this one call sets up both.
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("关于");
        initViews();
    }
}
