/*
 * Robolectric tests that run a recording PageTask subclass through execute() and compare the
 * ordered list of callback events it collects. run() pumps the main looper until the task
 * finishes, so callbacks posted there are counted. TaskHelper's singleton registry is shared by
 * every test, so each test uses distinct task names to keep registrations apart.
 */
package com.privitra.modules.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.privitra.modules.common.helpers.TaskHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpQueryTaskTest {

    /** Records its callbacks; request() returns mAnswer, or throws when that is null. */
    static class RecordingTask extends QueryExample.PageTask {
        /**
         * Events may arrive from the worker thread running request() as well as the main thread,
         * so the list must accept concurrent adds.
         */
        final List<Object> mEvents = new CopyOnWriteArrayList<>();
        /**
         * The default is success with null data, which the success test expects to reach
         * onComplete unchanged.
         */
        BaseResult<QueryExample.Page> mAnswer = new BaseResult<>(true, null);
        /**
         * Returned by isThisTask. Setting it to false covers the path where request() is never
         * called.
         */
        boolean mThisTask = true;
        /**
         * Captured inside request(), so it shows whether the name was registered while the task
         * was running.
         */
        boolean mRegistered;
        /**
         * Makes request() cancel its own task partway through, to exercise the cancel path.
         */
        boolean mCancel;
        Map<String, String> mQuery;
        String mName;

        RecordingTask(String taskName) {
            super(taskName);
            setProgressIndicator(() -> mEvents.add("hide"));
            setOnTaskLoadMore(() -> mEvents.add("loadMore"));
            // Records "off main" instead of "complete" when onComplete runs on another thread, so
            // the order assertions also check the thread.
            setOnTaskComplete(result -> mEvents.addAll(Arrays.asList(Looper.myLooper() == Looper.getMainLooper() ? "complete" : "off main", result)));
            setOnTaskFail(result -> mEvents.addAll(Arrays.asList("fail", result)));
            setOnTaskCancel(() -> mEvents.add("cancel"));
        }

        public boolean isThisTask(String taskNameTemp) {
            // Stores the name the base class offers. The tests expect the constructor name, or the
            // query's TAG_TASKNAME value when the constructor name is empty.
            mName = taskNameTemp;
            return mThisTask;
        }

        public BaseResult<QueryExample.Page> request(Map<String, String> query) throws Exception {
            mEvents.add("request");
            mQuery = query;
            mRegistered = TaskHelper.newInstance().contain(mName);
            if (mCancel) {
                // Marks the AsyncTask as cancelled; the cancel test then expects onCancel and
                // neither a complete nor a fail event.
                cancel(true);
            }
            if (mAnswer == null) {
                throw new Exception("request failed");
            }
            return mAnswer;
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, and idles the main looper each round. It
     * returns even if the task never finished, so the assertions fail instead of the test hanging.
     */
    private static RecordingTask run(RecordingTask task, Map<String, String> query) throws InterruptedException {
        task.execute(query);
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task;
    }

    /**
     * The only entry is the task name under TAG_TASKNAME; the base class's name fallback reads it
     * from there.
     */
    private static Map<String, String> query(String taskName) {
        Map<String, String> query = new HashMap<>();
        query.put(BaseHttpQueryTask.TAG_TASKNAME, taskName);
        return query;
    }

    @Test
    public void successReachesOnCompleteAfterProgressAndLoadMore() throws Exception {
        // The expected order is request, hide, loadMore, then complete with the same result
        // object. The query must be equal to the one passed in but not the same map, so the base
        // class hands request() a copy.
        Map<String, String> query = query("success");
        RecordingTask task = run(new RecordingTask("success"), query);
        assertEquals(Arrays.asList("request", "hide", "loadMore", "complete", task.mAnswer), task.mEvents);
        assertEquals(query, task.mQuery);
        assertNotSame(query, task.mQuery);
    }

    @Test
    public void failureReachesOnFailAfterProgressAndLoadMore() throws Exception {
        RecordingTask unsuccessful = new RecordingTask("unsuccessful");
        unsuccessful.mAnswer = new BaseResult<>(false, null);
        run(unsuccessful, query("unsuccessful"));
        assertEquals(Arrays.asList("request", "hide", "loadMore", "fail", unsuccessful.mAnswer), unsuccessful.mEvents);

        // A thrown exception still reaches onFail, with a null result.
        RecordingTask throwing = new RecordingTask("throwing");
        throwing.mAnswer = null;
        assertEquals(Arrays.asList("request", "hide", "loadMore", "fail", null), run(throwing, query("throwing")).mEvents);

        RecordingTask refused = new RecordingTask("refused");
        // When isThisTask refuses, request() never runs, but hide and loadMore still come before
        // onFail(null).
        refused.mThisTask = false;
        assertEquals(Arrays.asList("hide", "loadMore", "fail", null), run(refused, query("refused")).mEvents);
    }

    @Test
    public void cancelWhileRequestRunsGivesOnCancelAndClearsQueryName() throws Exception {
        RecordingTask task = new RecordingTask(null);
        task.mCancel = true;
        // hide and loadMore still run before onCancel, and no complete or fail event follows.
        assertEquals(Arrays.asList("request", "hide", "loadMore", "cancel"), run(task, query("cancelled")).mEvents);
        assertFalse(TaskHelper.newInstance().contain("cancelled"));
    }

    @Test
    public void registryHoldsTheNameUntilTheTaskHasFinished() throws Exception {
        RecordingTask named = new RecordingTask("named");
        // The constructor registers the name before execute(). A query name that differs from it
        // does not replace it, and the entry is gone after the task finishes.
        assertTrue(TaskHelper.newInstance().contain("named"));
        assertEquals("named", run(named, query("other")).mName);
        assertFalse(TaskHelper.newInstance().contain("named"));

        // With an empty constructor name, the query's "fromQuery" is used, registered while
        // request() runs and removed afterwards.
        RecordingTask unnamed = run(new RecordingTask(""), query("fromQuery"));
        assertEquals("fromQuery", unnamed.mName);
        assertTrue(unnamed.mRegistered);
        assertFalse(TaskHelper.newInstance().contain("fromQuery"));
    }
}
