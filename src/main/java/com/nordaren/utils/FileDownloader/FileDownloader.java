/*
 * Runs DownloadTask instances on one ThreadPoolExecutor per downloader, built by
 * Builder.configDefaultDownloader. Under ThreadPoolExecutor's standard rules, up to 3 tasks run at
 * once and further tasks wait in a queue of 20. Only when that queue is full are extra threads
 * started, up to 5, and idle extras end after 2 seconds, so 25 tasks can be held before rejection.
 * A rejected task gets ERR_PutInTooManyTask on its listener and addDownloadTask returns false.
 * removeDownloadTask only flags the task through cancel, so a queued task stays queued and returns
 * at once when its turn comes.
 */
package com.nordaren.utils.FileDownloader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
    public static final int MaxTaskCount=20;
    public static final int MaxExecThreadCount=5;
    public static final int MaxFreeThreadAliveTime=2;
    public static final int MaxConcurrentTaskCount=3;

    private BlockingQueue<Runnable> mPoolWorkQueue;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        // Names each thread with a counter starting at 1, plus the URL when the runnable handed in
        // is a DownloadTask.
        public Thread newThread(Runnable r) {
            DownloadTask task=null;
            if(r!=null&& r instanceof DownloadTask){
                task=(DownloadTask) r;
            }
            return new Thread(r, "Downloader #" + mCount.getAndIncrement()+"#"+(task==null?"":task.getmUrl()));
        }
    };

    private static final RejectedExecutionHandler sRejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if(r!=null&& r instanceof DownloadTask){
                DownloadTask task=(DownloadTask) r;
                if(task.getmListener()!=null) {
                    task.getmListener().onDownloadError(task.getmUrl(), DownloadErrInfo.ERR_PutInTooManyTask);
                }
            }
            // Throwing after the callback makes execute fail, which addDownloadTask turns into a
            // false return.
            throw new RejectedExecutionException("too many download tasks");
        }
    };

    private FileDownloader(){}

    private Executor mThreadPool;
    public boolean addDownloadTask(DownloadTask task){
        try {
            mThreadPool.execute(task);
            return true;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Always returns true; the task is only flagged, and its callback comes from cancel.
     */
    public boolean removeDownloadTask(DownloadTask task){
        task.cancel();
        return true;
    }

    public static class Builder {
        /**
         * Each call builds a new downloader with its own queue and pool.
         */
        public FileDownloader configDefaultDownloader() {
            FileDownloader downloader = new FileDownloader();
            downloader.mPoolWorkQueue = new LinkedBlockingQueue<Runnable>(MaxTaskCount);
            downloader.mThreadPool = new ThreadPoolExecutor(MaxConcurrentTaskCount, MaxExecThreadCount, MaxFreeThreadAliveTime, TimeUnit.SECONDS, downloader.mPoolWorkQueue, sThreadFactory, sRejectHandler);
            return downloader;
        }
    }
}
