/*
 * Keeps a process-wide map from task name to AsyncTask. newInstance() always returns the same
 * static object, so every caller sees the same entries. Calling putTask with a name that is
 * already present replaces the earlier task.
 */
package com.privitra.modules.common.helpers;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The registry of running tasks by name. newInstance() hands out the one shared registry; it is safe
 * between threads.
 */
public class TaskHelper {

    private static final TaskHelper sInstance = new TaskHelper();
    /**
     * Each put, containsKey and remove locks the wrapper. The backing HashMap accepts a null key,
     * so a null name is stored like any other.
     */
    private final Map<String, AsyncTask<?, ?, ?>> mTasks = Collections.synchronizedMap(new HashMap<>());

    public static TaskHelper newInstance() {
        return sInstance;
    }

    public void putTask(String taskName, AsyncTask<?, ?, ?> task) {
        mTasks.put(taskName, task);
    }

    public boolean contain(String taskName) {
        return mTasks.containsKey(taskName);
    }

    public void removeTask(String taskName) {
        mTasks.remove(taskName);
    }
}
