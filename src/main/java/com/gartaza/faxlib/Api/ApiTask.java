/*
 * A ProgressHandler that draws nothing: show and dismiss only log the task's name at debug level
 * under the tag ApiTask, while prepare and setProgress do nothing.
 */
package com.gartaza.faxlib.Api;

import android.util.Log;

/**
 * A call that shows nothing while it runs; its name goes to the log.
 */
public class ApiTask implements ProgressHandler {
    final String name;

    public ApiTask(String name) {
        this.name = name;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void show() {
        Log.d("ApiTask", name + " started");
    }

    @Override
    public void dismiss() {
        Log.d("ApiTask", name + " finished");
    }

    @Override
    public void setProgress(int value, int max) {
    }
}
