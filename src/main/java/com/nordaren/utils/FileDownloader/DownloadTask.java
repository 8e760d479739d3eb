/*
 * Downloads one URL with an HTTP GET into a file in a given directory, reporting start, progress
 * and outcome through an OnDownloadListener. Instances come only from Builder, and FileDownloader
 * runs them on its pool while cancel may be called from another thread. run first makes sure the
 * directory exists and replaces any existing file with an empty one. It then streams the body in
 * 10 KB chunks and counts it complete when the byte count reaches Content-Length or, if the length
 * is unknown, at end of stream. Any exception while fetching deletes the file and reports
 * ERR_NetError.
 */
package com.nordaren.utils.FileDownloader;

import com.nordaren.utils.HttpsTrustUtil;
import com.nordaren.utils.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable{

    private String mUrl;
    private String mDownloadPath;
    private String mFilename;
    private DownloadTask(){}
    /**
     * Set just before success is reported, so cancel can skip the ERR_TaskRemoved callback for a
     * download that already completed.
     */
    private boolean mFinished = false;
    /**
     * Checked before any work starts and before each chunk read; a read that is already blocked is
     * not interrupted by it.
     */
    private boolean mCancel;
    private OnDownloadListener mListener;

    public String getmUrl() {
        return mUrl;
    }

    public String getmDownloadPath() {
        return mDownloadPath;
    }

    public String getmFilename() {
        return mFilename;
    }

    public OnDownloadListener getmListener() {
        return mListener;
    }

    //只能在工厂中构造，防止用户构造
    public static class Builder{
        /**
         * Each Builder wraps a single task and build returns that same instance, so setters called
         * after build still change the built task.
         */
        public Builder(){
            mTask=new DownloadTask();
        };
        DownloadTask mTask;
        public Builder setUrl(String url){
            mTask.mUrl=url;
            return this;
        }
        public Builder setDownloadPath(String path){
            mTask.mDownloadPath=path;
            return this;
        }
        public Builder setFilename(String filename){
            mTask.mFilename=filename;
            return this;
        }
        public Builder setOnDownloadListener(OnDownloadListener listener){
            mTask.mListener=listener;
            return this;
        }
        public DownloadTask build(){
            return mTask;
        }
    }

    /**
     * Reports ERR_TaskRemoved only if the download has not finished, then drops the listener so
     * run's later null checks skip their callbacks. A second cancel finds the listener null and
     * reports nothing.
     */
    void cancel(){
        synchronized (this) {
            mCancel=true;
            if(!mFinished&& mListener !=null){
                mListener.onDownloadError(mUrl, DownloadErrInfo.ERR_TaskRemoved);
            }
            mListener=null;
        }
    }



    @Override
    public void run() {
        // Cancelled before starting: nothing is created on disk and no callback is made here,
        // since cancel already reported.
        if(mCancel){
            return;
        }

        File dir=new File(mDownloadPath);
        // An existing directory is accepted as is; otherwise mkdirs creates it with any missing
        // parents, and failure ends the task with ERR_CanNotMkDir.
        if(!dir.exists()&&!dir.mkdirs()){
            if(mListener !=null){
                mListener.onDownloadError(mUrl, DownloadErrInfo.ERR_CanNotMkDir);
            }
            return;
        }
        // An existing file is deleted and recreated empty; if either step fails,
        // ERR_CanNotOperatorFile is reported and nothing is fetched.
        File f=new File(mDownloadPath+File.separator+mFilename);
        if(f.exists()){
            if(!f.delete()){
                if(mListener !=null){
                    mListener.onDownloadError(mUrl, DownloadErrInfo.ERR_CanNotOperatorFile);
                }
                return;
            }
        }
        try {
            if(!f.createNewFile()){
                if(mListener !=null){
                    mListener.onDownloadError(mUrl, DownloadErrInfo.ERR_CanNotOperatorFile);
                }
                return;
            }
        } catch (IOException e) {
            if(mListener !=null){
                mListener.onDownloadError(mUrl, DownloadErrInfo.ERR_CanNotOperatorFile);
            }
            return;
        }

        BufferedInputStream bis=null;
        BufferedOutputStream bos=null;
        try {
            URL url=new URL(mUrl);
            // The scheme test ignores case, and HttpsTrustUtil is called before openConnection so
            // its setup is in place when the connection is made.
            if(mUrl.toLowerCase().startsWith("https")){
                LogUtils.e("HttpsConnect","====HttpsURLConnection==");
                HttpsTrustUtil.setHttpsUrlConnectionTrust();
            }
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
            // 获取服务器端响应码
            conn.connect();
            // Only status 200 proceeds; any other code throws into the catch below, which deletes
            // the empty file and reports ERR_NetError.
            if(conn.getResponseCode()==200){
                //返回输入流读取文件
                int totalLen=conn.getContentLength();
                if(mListener !=null){
                    mListener.onDownloadBegin(mUrl,totalLen);
                }
                InputStream ips = conn.getInputStream();
                bis=new BufferedInputStream(ips);
                bos=new BufferedOutputStream(new FileOutputStream(f));

                byte[] buffer=new byte[1024*10];

                int len=0;
                int bufLen=0;
                long lastTime=0;
                while(true){
                    // Cancelled mid-download: the partial file is deleted and the loop ends
                    // without a callback here, because cancel has already reported.
                    if(mCancel){
                        f.delete();
                        break;
                    }
                    len=bis.read(buffer,0,buffer.length);
                    // With a known length, end of stream before all bytes arrive is a failure,
                    // e.g. 3000 of 5000 bytes throws and ends in ERR_NetError; with length -1 this
                    // test is false, so the branch below treats end of stream as success.
                    if(len<0&&bufLen<totalLen){
                        throw new IOException("stream ended at "+bufLen+" of "+totalLen);
                    }
                    if(len>0){
                        bos.write(buffer,0,len);
                        bufLen+=len;
                        // Percent of the total, e.g. 2560 of 10240 bytes gives 25.
                        int progress=(int) ((bufLen*1.0f/totalLen)*100);
                        // Reports at most about once a second, plus always on the last chunk;
                        // lastTime starts at 0, so the first chunk always reports.
                        if(mListener !=null&&(System.currentTimeMillis()- lastTime >1*1000||bufLen==totalLen)){
                            lastTime=System.currentTimeMillis();
                            mListener.onDownloadPos(mUrl, progress);
                        }
                        // Completes as soon as the count reaches the length, without waiting for
                        // end of stream; the output is flushed before success is reported.
                        if(bufLen==totalLen) {
                            mFinished=true;
                            bos.flush();
                            if(mListener !=null){
                                mListener.onDownloadSuccess(mUrl, mDownloadPath + File.separator + mFilename);
                            }
                            break;
                        }
                    }else if(len<0){
                        //长度未知时读到流尾即完成
                        mFinished=true;
                        bos.flush();
                        if(mListener !=null){
                            mListener.onDownloadSuccess(mUrl, mDownloadPath + File.separator + mFilename);
                        }
                        break;
                    }

                }
            }else{
                throw new IOException("response code "+conn.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial or empty file so a failed download leaves nothing behind at the
            // target path.
            f.delete();
            if (mListener != null) {
                mListener.onDownloadError(mUrl, DownloadErrInfo.ERR_NetError);
            }
        }finally{
            // Both streams are closed whatever the outcome, and errors while closing are ignored.
            try {
                if(bis!=null){
                    bis.close();
                }
                if(bos!=null) {
                    bos.close();
                }
            } catch (Exception e2) {
            }
        }
    }
}
