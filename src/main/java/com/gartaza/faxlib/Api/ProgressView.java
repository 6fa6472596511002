/*
 * ServerTask calls show before a call starts and dismiss after it ends.
 */
package com.gartaza.faxlib.Api;

/**
 * What a long call shows while it runs.
 */
public interface ProgressView {
    void prepare();

    void show();

    void dismiss();

    void setProgress(int value, int max);
}
