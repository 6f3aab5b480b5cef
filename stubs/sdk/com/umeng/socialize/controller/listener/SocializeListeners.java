package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the social SDK's callbacks (com.umeng.socialize).
 */
public class SocializeListeners {
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA share_media, int status, SocializeEntity entity);
    }

    /**
     * Lacks the SDK's start, error and cancel callbacks.
     */
    public interface UMAuthListener {
        void onComplete(Bundle account, SHARE_MEDIA share_media);
    }
}
