/*
 * Exercises NetAsyncTask's static pool through callbacks from netParallExecute and
 * netSerialExecute, future listeners, chained tasks, and time limits on tasks waiting for a
 * thread. Results are posted to the main looper, which Robolectric keeps paused, so tests run it
 * with idleUntil while background threads work. Events go into a shared list tagged with whether
 * they ran on the main thread. The time-limit tests shrink the pool to one busy thread so new
 * tasks must wait, then restore the limit and release the gate in finally.
 */
package com.nordaren.utils.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordaren.utils.async.NetAsyncTask.NetFutureTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetAsyncTaskTest {
    /**
     * Copy-on-write because background threads and the main looper both add to it while the test
     * thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Idles the paused main looper until the condition holds, for at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round runs the main looper's pending messages, then sleeps 10 ms so background work
        // can post more.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private NetCallback recorder() {
        // Each callback records its kind, the value or error code, and whether it ran on main.
        return new NetCallback() {
            public void onPrepare() { events.add("prepare"); }
            public void onSuccess(NetInfo.NetSuc suc) { events.add("success " + suc.obj + main()); }
            public void onFailured(NetInfo.NetErr err) { events.add("failure " + err.errCode + main()); }
        };
    }

    private static String main() {
        // A pool thread has no looper, so myLooper differs from the main one and gives " off
        // main".
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
    }

    @Test
    public void netExecuteCallsBackOnMainThread() throws Exception {
        // The background function appends "!" to the parameter object, so success carries "hi!".
        NetAsyncTask.netParallExecute(para -> NetInfo.getSuc().setObj(para.obj + "!"), recorder(), NetInfo.getPara().setObj("hi"));
        idleUntil(() -> events.size() == 2);
        // The serial variant returns an error with code 7, which arrives as "failure 7".
        NetAsyncTask.netSerialExecute(para -> new NetInfo.NetErr(7), recorder(), NetInfo.getPara());
        idleUntil(() -> events.size() == 4);
        // prepare comes before each result, and both results are delivered on main.
        assertEquals(List.of("prepare", "success hi! on main", "prepare", "failure 7 on main"), events);
    }

    @Test
    public void futureListenerPostsResultToMainThread() throws Exception {
        NetFutureTask task = NetAsyncTask.executeParall(new NetAsyncTask.NetAsyncTaskFutureListener<Integer>() {
            public Integer doInBackground() { return 6 * 7; }
            public void onPostExecute(Integer result) { events.add(result + main()); }
        });
        idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("42 on main"), events);
        // The future counts as done once its result has been posted.
        assertTrue(task.isDone());
    }

    @Test
    public void chainedTasksRunInOrderAndCancelledOneLeavesNoLock() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The first task blocks until the gate opens or 5 s pass, so the chain stays pending
        // behind it.
        NetFutureTask first = NetAsyncTask.executeParall(() -> {
            try { gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            events.add("first");
        });
        NetFutureTask second = first.setNextTask(() -> events.add("second"));
        NetFutureTask third = second.setNextTask(() -> events.add("third"));
        // Indexes count from 0 along the chain, so the third task is at 2.
        assertEquals(2, third.getIndex());
        assertSame(first, second.getPreTask());

        // Cancelling the last task succeeds and marks it done before it ever runs.
        assertTrue(third.cancel(true));
        assertTrue(third.isDone());
        // Whichever thread later runs the cancelled task must not block on its lock.
        Thread runner = new Thread(third);
        runner.start();
        runner.join(2000);
        assertFalse(runner.isAlive());

        gate.countDown();
        // Runs the looper until the second task finishes, after the gate has opened.
        idleUntil(() -> second.getState() == NetFutureTask.FINISHED);
        // The extra 100 ms gives the cancelled third task time to show up in events if it ran.
        Thread.sleep(100);
        assertEquals(List.of("first", "second"), events);
    }

    @Test
    public void timeLimitReportsTaskStillWaiting() throws Exception {
        // The shared static pool, cast to reach its size controls.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetAsyncTask.mThreadPool;
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        NetAsyncTask.executeParall(() -> {
            started.countDown();
            try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
        });
        try {
            // Shrinking the pool only once its one task runs: idle threads then leave, as do earlier tests' busy ones when done.
            assertTrue(started.await(5, TimeUnit.SECONDS));
            pool.setMaximumPoolSize(1);
            // Waits for the surplus threads to leave, so the pool holds only the one blocked
            // thread.
            idleUntil(() -> pool.getPoolSize() == 1);
            // The pool is full, so this task is refused and still waits when its second runs out.
            CountDownLatch timedOut = new CountDownLatch(1);
            NetFutureTask[] reported = new NetFutureTask[1];
            // With a limit of 1, the listener receives this task once it has waited that long
            // without starting.
            NetFutureTask waiting = NetAsyncTask.executeParall(() -> events.add("ran"), task -> {
                reported[0] = task;
                timedOut.countDown();
            }, 1);
            assertTrue(timedOut.await(5, TimeUnit.SECONDS));
            assertSame(waiting, reported[0]);
            // Timing out leaves the task PENDING.
            assertEquals(NetFutureTask.PENDING, waiting.getState());
        } finally {
            // Restores the unbounded maximum and opens the gate so later tests get threads back.
            pool.setMaximumPoolSize(Integer.MAX_VALUE);
            gate.countDown();
        }
        // The waiting task has not run by the time the test ends.
        assertEquals(List.of(), events);
    }

    @Test
    public void taskFinishingDuringATickLeavesTheOtherLimitsInPlace() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetAsyncTask.mThreadPool;
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch laterTimedOut = new CountDownLatch(1);
        // A time-limited task that runs until the first timeout lets it finish (and leave the list) mid-tick.
        NetAsyncTask.executeParall(() -> {
            started.countDown();
            try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
        }, task -> { }, 5);
        try {
            assertTrue(started.await(5, TimeUnit.SECONDS));
            pool.setMaximumPoolSize(1);
            idleUntil(() -> pool.getPoolSize() == 1);
            // The full pool refuses both, so they wait: the first times out after one second, the second after two.
            NetAsyncTask.executeParall(() -> { }, task -> {
                // The 1 s task's timeout opens the gate and waits up to 2 s for the pool's
                // completed count to rise. This makes the first task finish while this tick is
                // still being handled.
                long done = pool.getCompletedTaskCount();
                gate.countDown();
                try {
                    for (int i = 0; i < 200 && pool.getCompletedTaskCount() == done; i++) Thread.sleep(10);
                } catch (InterruptedException ignored) { }
            }, 1);
            // This 2 s task timing out within 10 s shows its limit survives the first task leaving
            // mid-tick.
            NetAsyncTask.executeParall(() -> { }, task -> laterTimedOut.countDown(), 2);
            assertTrue(laterTimedOut.await(10, TimeUnit.SECONDS));
        } finally {
            pool.setMaximumPoolSize(Integer.MAX_VALUE);
            gate.countDown();
        }
    }
}
