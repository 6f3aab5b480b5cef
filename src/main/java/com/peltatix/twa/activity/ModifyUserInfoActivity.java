/*
 * Lets the signed-in user change their nickname and avatar and posts the changes to the server.
 * The screen fills itself from the static UserInfo. A tap on the avatar runs a two-step
 * pick-then-crop flow through onActivityResult, which leaves a 150x150 image in headimage1.png in
 * the external cache. confirm() uploads that file only if it exists, together with the nickname
 * and token. Both cache files are deleted in onCreate, so an avatar is sent only when the user
 * picked one on this visit. On success the reply's values replace UserInfo and the saved
 * preferences, and the screen closes.
 */
package com.peltatix.twa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.twa.R;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.peltatix.twa.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.http.Header;

public class ModifyUserInfoActivity extends BaseActivity {
    ImageView iv_headImage;
    EditText et_username;
    Button btn_confirm;
    TextInputLayout textLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_confirm_login, null);
        setContentView(rootView);
        // Removing both cache files means a crop left from an earlier visit is never uploaded by
        // confirm(), which only checks whether headimage1.png exists.
        new File(getExternalCacheDir(), "headimage1.png").delete();
        new File(getExternalCacheDir(), "headimage.png").delete();
        // Glide's disk cache may only be cleared off the main thread, hence the worker thread; the
        // memory cache is cleared on the main thread below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearDiskCache();
            }
        }).start();
        Glide.get(mContext).clearMemory();

        // initToolbar in turn calls initViews, so views are looked up only after setContentView
        // has run.
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();

        iv_headImage = ($(R.id.iv_headImage));
        et_username = ($(R.id.et_username));
        btn_confirm = ($(R.id.btn_confirm));
        textLayout = ($(R.id.textLayout));
        btn_confirm.setText("提交修改");

        // Stored image paths that start with "data" are relative and get the image host prefixed,
        // so "data/a.png" becomes Url.IMAGE_HOST + "data/a.png"; any other value is loaded as a
        // full URL.
        Glide.with(mContext).load(UserInfo.userImg.startsWith("data") ? Url.IMAGE_HOST + UserInfo.userImg : UserInfo.userImg)
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool())).into(iv_headImage);

        et_username.setText(UserInfo.userName);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname shows an inline error and sends nothing, so confirm() runs
                // only with non-empty text.
                if (et_username.getText().toString().isEmpty()) {
                    textLayout.setErrorEnabled(true);
                    textLayout.setError("请输入昵称");
                } else {
                    confirm();
                }
            }
        });

        iv_headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyHeadImage();
            }
        });
    }

    private void confirm() {
        RequestParams params = new RequestParams();
        // The avatar part is optional, and without a new crop only the nickname and token are
        // sent. A FileNotFoundException here is only printed, so the request still goes out
        // without the image.
        if (new File(getExternalCacheDir(), "headimage1.png").exists()) {
            try {
                params.put("user_img", new File(getExternalCacheDir(), "headimage1.png"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        params.put("pet_name", et_username.getText().toString());
        params.put("token", UserInfo.token);

        Post(Url.UPDATE_USER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                new AlertDialog.Builder(mContext).setTitle("温馨提示")
                        .setMessage("网络连接失败")
                        .setPositiveButton("确认", null).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("------", responseString);

                // A code of 0 means success. The reply then carries the stored image path and
                // nickname, which are kept both in memory and in shared preferences so later
                // launches see them.
                JSONObject mainObject = JSON.parseObject(responseString);
                if (mainObject.getIntValue("code") == 0) {
                    UserInfo.userImg = mainObject.getString("user_img");
                    UserInfo.userName = mainObject.getString("pet_name");
                    Util.saveSharedPreferences(mContext, "userImg", UserInfo.userImg);
                    Util.saveSharedPreferences(mContext, "userName", UserInfo.userName);
                    // The dialog can't be cancelled, so the screen closes only through its button.
                    new AlertDialog.Builder(mContext).setTitle("温馨提示")
                            .setCancelable(false)
                            .setMessage("修改成功")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                } else {
                    // Any other code shows the server's "reason" text and keeps the screen open
                    // for another try.
                    new AlertDialog.Builder(mContext).setTitle("温馨提示")
                            .setMessage(mainObject.getString("reason"))
                            .setPositiveButton("确认", null).show();
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = ($(R.id.toolbar));
        setSupportActionBar(toolbar);
        setTitle("修改个人信息");
        initViews();
    }

    public void modifyHeadImage() {
        new AlertDialog.Builder(mContext).setTitle("更换头像")
                .setItems(new CharSequence[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both choices use request code 10001, and onActivityResult tells them
                        // apart by whether the result carries a data URI.
                        Intent mPhotoIntent = new Intent();
                        if (which == 0) {
                            mPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its full-size photo to headimage.png instead of
                            // returning it in the result.
                            mPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalCacheDir(), "headimage.png")));
                            mPhotoIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(mPhotoIntent, 10001);
                        } else {
                            mPhotoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(mPhotoIntent, 10001);
                        }
                    }
                }).setPositiveButton("取消", null).show();
    }

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 1:1 crop scaled to 150x150 pixels. With return-data
        // false, the result is written to headimage1.png rather than returned as a bitmap, and it
        // comes back under request code 10002.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalCacheDir(), "headimage1.png")));
        startActivityForResult(intent, 10002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, camera shots or crops are ignored, so the shown avatar and any earlier
        // crop file stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10001) {
                Uri mImageCaptureUri;
                // A gallery pick returns its image URI in data. The camera was told to write to
                // EXTRA_OUTPUT and may return no intent, or one without a URI, so both of those
                // cases fall back to headimage.png.
                if (data != null) {
                    mImageCaptureUri = data.getData();
                    if (mImageCaptureUri != null) {
                        startPhotoZoom(mImageCaptureUri);
                    } else {
                        mImageCaptureUri = Uri.fromFile(new File(getExternalCacheDir(), "headimage.png"));
                        startPhotoZoom(mImageCaptureUri);
                    }
                } else {
                    mImageCaptureUri = Uri.fromFile(new File(getExternalCacheDir(), "headimage.png"));
                    startPhotoZoom(mImageCaptureUri);
                }
            }
            if (requestCode == 10002) {

                // The crop is always written to the same path, so the Glide caches are cleared
                // after loading it; this keeps a second crop in the same visit from being shown
                // from cache as the old picture.
                Glide.with(mContext).load(new File(getExternalCacheDir(), "headimage1.png")).centerCrop()
                        .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                        .into(iv_headImage);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(mContext).clearDiskCache();
                    }
                }).start();
                Glide.get(mContext).clearMemory();

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
