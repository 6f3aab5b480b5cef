/*
 * Binder that gives clients access to the download service: the download calls are passed on to an
 * OnDownloadControl set through the protected setter. While no control is set, the void calls do
 * nothing and the getters return null. The three listener setters only store the listeners in
 * package-visible fields, and this class never calls them.
 */
package com.peltatix.twa.services;

import android.os.Binder;

import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.bean.MusicInfo;

import java.util.ArrayList;

public class DownloadBinder extends Binder{
    OnServiceBinderListener binderListener;
    OnDownloadListener downloadListener;
    OnDownloadStatusChangeListener statusChangeListener;

    /**
     * Operations that the control side must provide; each public download method of the binder
     * passes its call to one of them.
     */
    protected interface OnDownloadControl{
        public void pause();
        public void delActive(String act_id);
        public ArrayList getPageDownloadData(String act_id);
        public void delAudio(String act_id,String rid);
        public void setRebackType(int rebackType);
        public ActiveDetails getPageDownloadDetails(String act_id);
    }

    public void downloadPause(){
        if(onDownloadControl!=null)
        onDownloadControl.pause();
    }

    public void downloadDelaActive(String act_id){
        if(onDownloadControl!=null)
            onDownloadControl.delActive(act_id);
    }

    /**
     * Returns null when no control is set, so callers must check the result for null.
     */
    public ArrayList getPageDownloadData(String act_id){
        return onDownloadControl!=null?onDownloadControl.getPageDownloadData(act_id):null;
    }

    public void downloadDelAudio(String act_id,String rid){
        if(onDownloadControl!=null)
        onDownloadControl.delAudio(act_id,rid);
    }

    /**
     * Receives page data through loadPageData when the download side calls it.
     */
    public void setBinderListener(OnServiceBinderListener binderListener){
        this.binderListener =binderListener;
    }

    public void setDownloadListener(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setStatusChangeListener(OnDownloadStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }
    public interface OnDownloadListener {
        /**
         * Reports progress for one track as a total and a current amount.
         */
        void onDownLoading(MusicInfo musicInfo,long total,long current);
    }

    public interface OnDownloadStatusChangeListener{
        void onChange(MusicInfo musicInfo,DownloadService.DownLoadStatus newStatus);
    }
    public interface OnServiceBinderListener{
        void loadPageData(ArrayList data);
    }


    /**
     * Null until setOnDownloadControl is called; every forwarding method checks for null first.
     */
    OnDownloadControl onDownloadControl;
    protected void setOnDownloadControl(OnDownloadControl onDownloadControl) {
        this.onDownloadControl = onDownloadControl;
    }


    public void setRebackType(int rebackType){
        if(onDownloadControl!=null)
            onDownloadControl.setRebackType(rebackType);
    }

    /**
     * Same null rule as getPageDownloadData; it forwards to getPageDownloadDetails.
     */
    public ActiveDetails getActiveDetails(String act_id){
        return onDownloadControl==null?null:onDownloadControl.getPageDownloadDetails(act_id);
    }
}
