/*
 * Runs NetRunable work as an Android AsyncTask, on AsyncTask's default executor or on a shared
 * cached thread pool, and sends the returned NetInfo to NetCallback.onSuccess or onFailured on the
 * main thread. Plain Runnables can also go to that pool wrapped in NetFutureTask, which tracks
 * PENDING, RUNNING and FINISHED and can run a chained next task on the same thread. Time limits
 * are kept in a static list of TaskTimeCounter entries that one TaskCounterTimer advances on each
 * tick. When an entry reaches its limit the timer cancels its task and calls onTimeout if the task
 * is still pending, and a task that finishes running removes its own entry.
 */
package com.nordaren.utils.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.nordaren.utils.async.NetInfo.NetPara;
import com.nordaren.utils.async.NetInfo.NetSuc;
import com.nordaren.utils.timer.XmTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NetAsyncTask extends AsyncTask<NetPara, Void, NetInfo> {
    /**
     * A cached pool makes threads as needed; rejected runnables go to NetXmAsyncRejectHandler, set
     * in the static block below.
     */
    public static final Executor mThreadPool = Executors.newCachedThreadPool();

    static{
        ((ThreadPoolExecutor)mThreadPool).setRejectedExecutionHandler(new NetXmAsyncRejectHandler());
    }

    private NetRunable mNetRunable;
    private NetCallback mCallback;

    /**
     * Shared by the timer thread and pool threads; every access synchronizes on the list itself.
     */
    private static List<TaskTimeCounter> mTaskCounter;
    static{
        mTaskCounter=new ArrayList<>();
    }

    /**
     * mTime counts ticks since the counter was added, starting at 0, and the task is cancelled on
     * the tick where it equals mLimitTime.
     */
    private static class TaskTimeCounter{
        NetFutureTask mTask;
        TaskTimeLimitListener mLimitListener;
        int mLimitTime;
        int mTime;
        TaskTimeCounter(TaskTimeLimitListener limitListener,NetFutureTask task,int limitTime){
            mLimitListener=limitListener;
            mTask=task;
            mLimitTime=limitTime;
        }
    }

    private static TaskCounterTimer mTaskCounterTimer;
    /**
     * LeftCount is the number of ticks left before the timer stops itself; it is reset by
     * startLimitCount and decremented by each tick.
     */
    private static class TaskCounterTimer extends XmTimer{

        TaskCounterTimer(){
            super(true);
        }
        int LimitCount=0;
        int LeftCount=0;
        /**
         * Only raises the remaining count, never lowers it: with 3 ticks left, a limit of 10
         * resets it to 10, while with 8 left a limit of 5 leaves 8. Either way the timer keeps
         * ticking at least until the newest counter reaches its limit.
         */
        public synchronized void startLimitCount(int limitCount){
            if(LeftCount<limitCount){
                LimitCount=limitCount;
                LeftCount=limitCount;
            }
            if(!getRunning()){
                start();
            }

        }

        public void start() {
            start(1000,true);
        }

        @Override
        public synchronized void doInTask() {
             --LeftCount;
            try {
                synchronized (mTaskCounter) {
                    for (int i = 0; i < mTaskCounter.size(); i++) {
                        TaskTimeCounter counter = mTaskCounter.get(i);
                        ++counter.mTime;
                        if (counter.mTime == counter.mLimitTime) {
                            try {
                                // For a task still pending this marks it cancelled without
                                // interrupting; for a running task run holds mRunLock, so tryLock
                                // fails and the call interrupts.
                                counter.mTask.cancel(true);
                                if (counter.mTask.getState() == NetFutureTask.PENDING && counter.mLimitListener != null) {
                                    counter.mLimitListener.onTimeout(counter.mTask);
                                }
                            } catch (Exception e) {
                                // One counter's failure leaves the later counters of this tick counted.
                                if (mLogger != null) {
                                    mLogger.logException(e);
                                }
                            }
                            mTaskCounter.remove(i);
                            --i;
                        }
                    }
                }
            }catch (Exception e){
                if(mLogger!=null){
                    mLogger.logException(e);
                }
            }
            if( LeftCount == 0){
                stopIfStarted();
            }
        }
    }
    /**
     * Called from the timer's tick when a task's limit elapses before it has started running.
     */
    public static interface TaskTimeLimitListener{
        void onTimeout(NetFutureTask task);
    }

    /**
     * logException receives errors from timer ticks; logError receives failures caught in
     * NetFutureTask.run, prefixed with the thread name.
     */
    public static interface TaskLogger{
        void logInfo(String msg);
        void logError(String msg);
        void logException(Exception e);
    }

    /**
     * doInBackground runs on the pool, onPostExecute then gets its result on the main thread.
     */
    public interface NetAsyncTaskFutureListener<T>{
        T doInBackground();
        void onPostExecute(T result);
    }

    /**
     * Null disables logging, and every use checks for null first.
     */
    public static TaskLogger mLogger;
    public static final synchronized void setTaskLoger(TaskLogger logger){
        mLogger = logger;
    }

    /**
     * The callback may be null, but the runnable may not, since doInBackground calls it without a
     * check.
     */
    public NetAsyncTask(NetRunable runable,NetCallback callback){
        this.mNetRunable=runable;
        this.mCallback=callback;
    }

    /**
     * Parallel form uses the shared cached pool; each call makes a new task because an AsyncTask
     * instance can be executed only once.
     */
    public static void netParallExecute(NetRunable runable,NetCallback callback,NetPara para ){
        new NetAsyncTask(runable,callback).executeParall(para);
    }

    /**
     * Uses AsyncTask.execute, so the work goes to AsyncTask's default executor rather than the
     * shared pool.
     */
    public static void netSerialExecute(NetRunable runable,NetCallback callback,NetPara para){
        new NetAsyncTask(runable,callback).execute(para);
    }

    public final AsyncTask<NetPara, Void, NetInfo> executeParall(NetPara para) {
        return executeOnExecutor(mThreadPool, para);
    }

    /**
     * 并串执行一个Runable 并返回异步对象
     * @param runnable Runable对象
     * @return 并串执行一个Runable 并返回异步对象
     */
    public static NetFutureTask executeParall(Runnable runnable) {
        // No time limit is tracked here; the returned task can still be cancelled or queried for
        // its state.
        NetFutureTask future = new NetFutureTask(runnable);
        mThreadPool.execute(future);
        return future;
    }

    public static <T> NetFutureTask executeParall(final NetAsyncTaskFutureListener<T> listener) {
        // If doInBackground throws, FutureTask records the exception, so onPostExecute is never
        // posted.
        return executeParall(() -> {
            final T result = listener.doInBackground();
            new Handler(Looper.getMainLooper()).post(() -> listener.onPostExecute(result));
        });
    }

    /**
     * 并串执行一个Runable 并返回异步对象，同时起始一个限时监听
     * @param runnable Runable对象
     * @param limitListener 限制时间超时监听，如果超时任务还在等待队列中，触发监听
     * @param limitTime 限制时间具体时间单位为秒
     * @return 并串执行一个Runable 并返回异步对象
     */
    public static NetFutureTask executeParall(Runnable runnable, TaskTimeLimitListener limitListener,int limitTime) {
        NetFutureTask future = new NetFutureTask(runnable);
        // A limit is tracked only with a listener and a positive time. The counter is added before
        // execute, so a task that finishes quickly still finds and removes its entry.
        if(limitListener!=null&&limitTime>0) {
            synchronized (mTaskCounter) {
                mTaskCounter.add(new TaskTimeCounter(limitListener, future, limitTime ));
            }

            if(mTaskCounterTimer==null) {
                mTaskCounterTimer = new TaskCounterTimer();
            }
            mTaskCounterTimer.startLimitCount(limitTime);
        }
        mThreadPool.execute(future);
        return future;
    }

    @Override
    protected void onPostExecute(NetInfo netInfo) {
        // Runs on the main thread. With a callback set, a result that is neither NetErr nor
        // NetSuc, including null, throws.
        super.onPostExecute(netInfo);
        if(mCallback!=null){
            if (netInfo instanceof NetInfo.NetErr) {
                mCallback.onFailured((NetInfo.NetErr) netInfo);
            } else if (netInfo instanceof NetSuc) {
                mCallback.onSuccess((NetSuc) netInfo);
            } else {
                throw new RuntimeException("return a result neithor instance of NetErr nor NetSuc");
            }
        }
    }

    @Override
    protected NetInfo doInBackground(NetPara... paras) {
        NetPara para=null;
        if(paras!=null&& paras.length!=0){
            para=paras[0];
        }
        return mNetRunable.run(para);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background work, giving the callback its onPrepare.
        super.onPreExecute();
        if(mCallback!=null){
            mCallback.onPrepare();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(NetInfo netInfo) {
        super.onCancelled(netInfo);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * mIndex is the position in a chain: a root task is 0, its next task 1, that task's next 2.
     */
    public static class NetFutureTask extends FutureTask<Void> {

        public static final int
                PENDING  =0x00000000,//待运行
                RUNNING   =0x00000001,
                FINISHED  =0x00000002;

        /**
         * Written only under mStateLock, so setNextTask's check of FINISHED cannot interleave with
         * a state change.
         */
        private volatile int mState=PENDING;

        private final Object mStateLock = new Object();

        private void setState(int state) {
            synchronized (mStateLock) {
                mState = state;
            }
        }

        private Runnable mRun;
        private NetFutureTask mParentTask;
        private NetFutureTask mNextTask;
        private boolean mCanceled;
        private int mIndex=0;



        /**
         * Held by run for the whole task body, including any chained task, so cancel's tryLock
         * fails while the task is running.
         */
        private Lock mRunLock =new ReentrantLock();
        public NetFutureTask(Runnable runnable) {
            super(runnable, null);
            mRun=runnable;
            mCanceled=false;
        }

        /**
         * Used by setNextTask; mCanceled keeps its default of false.
         */
        public NetFutureTask(Runnable runnable,NetFutureTask parentTask) {
            super(runnable, null);
            mRun=runnable;
            this.mParentTask=parentTask;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if(mRunLock.tryLock()) {
                if(getState()==PENDING) {
                    mCanceled = true;
                    mRunLock.unlock();
                    return super.cancel(false);
                }else{
                    mRunLock.unlock();
                }
            }

            return super.cancel(mayInterruptIfRunning);
        }

        /**
         * Returns null once this task is FINISHED, since a next task set then would never run.
         * Otherwise it replaces any earlier next task, and the returned task runs on this task's
         * thread right after it, without being submitted to a pool.
         */
        public NetFutureTask setNextTask(final Runnable runnable){
            synchronized (mStateLock) {
                if(mState==FINISHED){
                    return null;
                }
                mNextTask = new NetFutureTask(runnable,this);
                mNextTask.mIndex=this.mIndex+1;
            }
            return mNextTask;
        }
        public NetFutureTask getPreTask(){
            return mParentTask;
        }
        public NetFutureTask getNextTask(){
            return mNextTask;
        }
        public int getIndex(){
            return mIndex;
        }

        @Override
        public void run() {
            try {
                mRunLock.lock();
                if(!mCanceled){
                    setState(RUNNING);
                    super.run();
                    setState(FINISHED);
                    if(mNextTask!=null){
                        mNextTask.run();
                    }
                    mRun=null;
                    mRunLock.unlock();
                    synchronized (mTaskCounter) {
                        for (TaskTimeCounter counter : mTaskCounter) {
                            if (counter.mTask == this) {
                                mTaskCounter.remove(counter);
                                break;
                            }
                        }
                    }
                }else{
                    mRunLock.unlock();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(mLogger!=null){
                    mLogger.logError(" "+Thread.currentThread().getName()+" Exception "+e.getMessage());
                }
            }
        }

        @Override
        public boolean isDone() {
            return (mState==FINISHED)?true:super.isDone();
        }

        public int getState(){
            return mState;
        }
    }

    /**
     * Rejected runnables are dropped with no callback and no exception.
     */
    private static class NetXmAsyncRejectHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    }
}
