/*
 * A PreferenceStore bound to the fixed store name "LOCAL_PREFS"; all reads and writes go through
 * the inherited methods.
 */
package com.jalladex.custom.application;

import android.content.Context;

import base.PreferenceStore;

/**
 * 本地设置存储
 */
public class LocalPrefs extends PreferenceStore {

    public LocalPrefs(Context context) {
        super(context, "LOCAL_PREFS");
    }
}
