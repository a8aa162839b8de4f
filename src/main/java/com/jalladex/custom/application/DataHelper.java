/*
 * Holds only the Context it is constructed with and has no other state or methods.
 */
package com.jalladex.custom.application;

import android.content.Context;

/**
 * 本地数据
 */
public class DataHelper {

    private final Context context;

    public DataHelper(Context context) {
        this.context = context;
    }
}
