/*
 * Runs a subclass-defined query on an AsyncTask background thread and reports the outcome through
 * optional listeners that run on the main thread. The chained setters install the listeners before
 * execution. doInBackground copies the query, resolves the task name (falling back to the
 * "taskName" query entry), registers the task in TaskHelper if absent, and calls request only when
 * isThisTask accepts that name. onPostExecute or onCancelled then hide the progress dialog, end
 * any load-more, remove the task from TaskHelper and post the fail, complete or cancel listener.
 */
package com.privitra.modules.network;

import android.os.AsyncTask;
import android.os.Handler;

import com.privitra.modules.common.ProgressOperator;
import com.privitra.modules.common.helpers.HandlerManager;
import com.privitra.modules.common.helpers.TaskHelper;
import com.privitra.modules.common.model.AbstractBaseModel;
import com.privitra.modules.common.util.LogUtil;
import com.privitra.modules.common.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseHttpQueryTask<T extends AbstractBaseModel> extends AsyncTask<Map<String, String>, String, Boolean> {

    /**
     * Query key read for the task name whenever the constructor name is null or empty.
     */
    static final public String TAG_TASKNAME = "taskName";
    /**
     * Shared by every instance; each listener and dialog call is posted through it, so they run on
     * the main thread.
     */
    public static final Handler sHandler = HandlerManager.getMainThreadHandler();
    private ProgressOperator mProgressOperator;
    private OnTaskComplete<T> mOnTaskComplete;
    private OnTaskFail<T> mOnTaskFail;
    private OnTaskCancel<T> mOnTaskCancel;
    /**
     * Set only by request; stays null when request is skipped or throws, so onFail can receive
     * null.
     */
    private BaseResult<T> mResult;
    private OnTaskLoadMore<T> mOnTaskLoadMore;
    /**
     * Starts as an empty synchronized map and is replaced by the copy made in doInBackground. If
     * the task is cancelled before that, the name fallback reads this empty map and resolves to
     * "null".
     */
    private Map<String, String> mQuery;
    private String mTaskName;

    public BaseHttpQueryTask(String taskName) {
        super();
        this.mTaskName = taskName;
        mQuery = Collections.synchronizedMap(new HashMap<String, String>());

        // Registers under a given constructor name at once, so the task can be looked up before it
        // runs.
        if (!StringUtil.isNullOrEmpty(mTaskName)) {
            TaskHelper.newInstance().putTask(mTaskName, this);
        }
        LogUtil.logDebug("TAG_TASKNAME : " + mTaskName);

    }

    public BaseHttpQueryTask<T> setProgressIndicator(ProgressOperator progressOperator) {
        this.mProgressOperator = progressOperator;
        return this;
    }

    public BaseHttpQueryTask<T> setOnTaskComplete(OnTaskComplete<T> onTaskComplete) {
        this.mOnTaskComplete = onTaskComplete;
        return this;
    }

    public BaseHttpQueryTask<T> setOnTaskFail(OnTaskFail<T> onTaskFail) {
        this.mOnTaskFail = onTaskFail;
        return this;
    }

    public BaseHttpQueryTask<T> setOnTaskCancel(OnTaskCancel<T> onTaskCancel) {
        this.mOnTaskCancel = onTaskCancel;
        return this;
    }

    public abstract String getUrlMethod();

    public abstract String getUrl(Map<String, String> query);

    public String getTaskName() {
        return mTaskName;
    }

    public BaseHttpQueryTask<T> setOnTaskLoadMore(OnTaskLoadMore<T> onTaskLoadMore) {
        this.mOnTaskLoadMore = onTaskLoadMore;
        return this;
    }

    @Override
    protected Boolean doInBackground(Map<String, String>... maps) {
        try {
            // make a shallow copy of the query map
            mQuery = (HashMap<String, String>) ((HashMap<String, String>) maps[0]).clone();
            showQueryEntries(mQuery);

            String taskNameTemp = getTaskName();
            if (StringUtil.isNullOrEmpty(taskNameTemp)) {
                // A missing entry gives String.valueOf(null), the string "null", so such a task is
                // registered and checked under that name.
                taskNameTemp = String.valueOf(mQuery.get(TAG_TASKNAME));
            }
            LogUtil.logDebug("TAG_TASKNAME : " + taskNameTemp);

            if (!TaskHelper.newInstance().contain(taskNameTemp)) {
                TaskHelper.newInstance().putTask(taskNameTemp, this);
            }
            // When the subclass rejects the name, no request is made and control falls through to
            // return false, which triggers the fail listener.
            if (isThisTask(taskNameTemp)) {
                mResult = request(mQuery);
                LogUtil.logDebug("TAG_TASKNAME : " + taskNameTemp + " , " + mResult.isSuccess());
                return mResult.isSuccess();
            }

        } catch (Exception e) {
            LogUtil.logError(e);
        }

        // Reached after an exception or a rejected name; mResult may then be null.
        return false;
    }


    private void showQueryEntries(Map<String, String> query) {
        for (String key : query.keySet()) {
            LogUtil.logDebug(StringUtil.concat("key: ", key, " , value: ", query.get(key)));
        }
    }

    public abstract Class<? extends AbstractBaseModel> getTypeClass();

    /**
     * Runs on the background thread; any exception it throws is logged by doInBackground and
     * reported as failure.
     */
    public abstract  BaseResult<T> request(Map<String, String>  query) throws Exception;
    @Override
    protected void onPostExecute(final Boolean isSuccess) {
        // Posted before the cancel check, so the dialog is hidden and load-more ended on every
        // path through this method.
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mProgressOperator != null) {
                    mProgressOperator.hideLoadingDialog();
                }

                if (mOnTaskLoadMore != null) {
                    mOnTaskLoadMore.onLoadMoreFinish();
                }
            }
        });

        // A cancelled task skips removal and the result listeners here; onCancelled removes it and
        // notifies instead.
        if (isCancelled()) {
            LogUtil.logDebug(getTaskName() + " onPostExecute cancelled");

            return;
        }

        // Same fallback as doInBackground, so removal uses the key the task was registered under.
        String taskNameTemp = getTaskName();
        if (StringUtil.isNullOrEmpty(taskNameTemp)) {
            taskNameTemp = String.valueOf(mQuery.get(TAG_TASKNAME));
        }
        TaskHelper.newInstance().removeTask(taskNameTemp);

        if (!isSuccess) {
            LogUtil.logDebug(" post result: " + isSuccess);

            // For example, request returns a result whose isSuccess is false; the fail listener
            // then receives that result.
            sHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (mOnTaskFail != null) {
                        mOnTaskFail.onFail(mResult);
                    }
                }
            });


            return;
        }

        sHandler.post(new Runnable() {

            @Override
            public void run() {

                if (mOnTaskComplete != null) {
                    mOnTaskComplete.onComplete( mResult);
                }
            }
        });


    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LogUtil.logDebug(getTaskName() + " onCancelled cancelled");

        // Bundles the dialog, load-more and cancel steps in one post, so they run together and in
        // this order on the main thread.
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mProgressOperator != null) {
                    mProgressOperator.hideLoadingDialog();
                }

                if (mOnTaskLoadMore != null) {
                    mOnTaskLoadMore.onLoadMoreFinish();
                }

                if (mOnTaskCancel != null) {
                    mOnTaskCancel.onCancel();
                }
            }
        });

        // Removes under the same name fallback as doInBackground, like onPostExecute.
        TaskHelper.newInstance().removeTask(StringUtil.isNullOrEmpty(getTaskName()) ? String.valueOf(mQuery.get(TAG_TASKNAME)) : getTaskName());
    }


    /**
     * Decides from the resolved name whether this instance should perform the request; false makes
     * the run count as a failure.
     */
    public abstract boolean isThisTask(String taskNameTemp);

    public interface OnTaskComplete<T extends AbstractBaseModel> {
        void onComplete(BaseResult<T> result);
    }

    public interface OnTaskFail<T extends AbstractBaseModel> {
        void onFail(BaseResult<T> result);
    }

    public interface OnTaskCancel<T extends AbstractBaseModel> {
        void onCancel();
    }

    public interface OnTaskLoadMore<T extends AbstractBaseModel> {
        void onLoadMoreFinish();
    }
}
