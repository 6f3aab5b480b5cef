/*
 * Shows the profile tab: a circular avatar and the user name taken from UserInfo's static fields,
 * plus five entries that each open another activity through moveToNextPage. initViews runs from
 * onActivityCreated and loads the avatar and name once. onResume loads both again, so a change
 * made on another screen shows when the user returns here.
 */
package com.peltatix.twa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.activity.CollectListActivity;
import com.peltatix.twa.activity.DownLoadActivity;
import com.peltatix.twa.activity.ListenInActivity;
import com.peltatix.twa.activity.ModifyUserInfoActivity;
import com.peltatix.twa.activity.SettingsActivity;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The fragment itself is the click listener for the five entries, and onClick tells them apart by
 * view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_headImage;
    private Toolbar toolbar;
    private TextView tv_username,tv_user_description;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return rootView;
    }

    public static MineFragment getInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        toolbar.setTitle("我的");
    }

    @Override
    public void initViews() {
        super.initViews();
        // Views are looked up on rootView, which onCreateView set before onActivityCreated calls
        // this method.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        iv_headImage = (ImageView) rootView.findViewById(R.id.iv_headImage);
        tv_username = (TextView) rootView.findViewById(R.id.tv_username);
        //收藏
        rootView.findViewById(R.id.menu_collect).setOnClickListener(this);
        rootView.findViewById(R.id.menu_download).setOnClickListener(this);
        rootView.findViewById(R.id.menu_listen).setOnClickListener(this);
        rootView.findViewById(R.id.menu_setting).setOnClickListener(this);
        rootView.findViewById(R.id.to_modify_userinfo).setOnClickListener(this);
        // A userImg starting with "data" is treated as relative and prefixed with Url.IMAGE_HOST,
        // so "data/a.jpg" becomes IMAGE_HOST + "data/a.jpg"; any other value is loaded as is. The
        // image is cropped to a circle.
        Glide.with(mContext)
                .load(UserInfo.userImg.startsWith("data") ? Url.IMAGE_HOST + UserInfo.userImg : UserInfo.userImg)
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .into(iv_headImage);
        tv_username.setText(UserInfo.userName);
    }

    @Override
    public void onClick(View v) {
        // Each known id opens its own activity; clicks on any other view fall through without
        // effect.
        switch (v.getId()) {
            case R.id.to_modify_userinfo:
                moveToNextPage(ModifyUserInfoActivity.class);
                break;
            case R.id.menu_collect:
                moveToNextPage(CollectListActivity.class);
                break;
            case R.id.menu_download:
                moveToNextPage(DownLoadActivity.class);
                break;
            case R.id.menu_listen:
                moveToNextPage(ListenInActivity.class);
                break;
            case R.id.menu_setting:
                moveToNextPage(SettingsActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception thrown while reloading, such as one from a null userImg, is printed, and
        // in that case the name is not updated.
        try {
            Glide.with(mContext)
                    .load(UserInfo.userImg.startsWith("data") ? Url.IMAGE_HOST + UserInfo.userImg : UserInfo.userImg)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                    .into(iv_headImage);
            tv_username.setText(UserInfo.userName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
