/*
 * Process-wide single holder. mainActivity is null until MainActivity.onCreate runs, and then it
 * points at the latest activity created.
 */
package com.brineno.platform.pro.android;

/**
 * Holds the running MainActivity, so that WUapiModule can reach it.
 */
public class ShareInstance {
    public static ShareInstance shareInstance = new ShareInstance();
    public MainActivity mainActivity;

    public static ShareInstance getShareInstance() {
        return shareInstance;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }
}
