package com.gartaza.faxlib;

/**
 * Told when the compose screen's setup data has loaded, or when the user gave up loading it.
 */
interface FaxJobLoadCallback<T> {
    void onLoaded(T data);

    void onCancel();
}
