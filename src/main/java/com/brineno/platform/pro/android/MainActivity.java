/*
 * React Native host activity that carries out WUapi's Android-side work: storage permission, the
 * JPush alias and tag, starting other activities, and handing a tapped notification's payload to
 * JavaScript. onCreate registers it in ShareInstance, which is how WUapiModule reaches it.
 * Permission and notification answers come later. The caller's Callback is parked in a field, then
 * invoked once and cleared when Android calls back.
 */
package com.brineno.platform.pro.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class MainActivity extends ReactActivity {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_STORAGE = 1;
    /**
     * Only the latest waiting callback is kept. A second request made before the answer replaces
     * the first.
     */
    private Callback permissionCallback = null;
    private Callback goPageCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the newest instance. Until an activity is created, the shared reference stays
        // null.
        ShareInstance.getShareInstance().mainActivity = this;
    }

    // 存储权限：更新包下载后才能安装
    public void getPermission(Callback callback) {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Already granted, so it answers true at once and shows no dialog.
            callback.invoke(true);
        } else {
            permissionCallback = callback;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE && permissionCallback != null) {
            // An empty result array, as Android gives when the request is cancelled, counts as
            // denied.
            permissionCallback.invoke(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            permissionCallback = null;
        }
    }

    public void jpushsetAliasAndTags(String alias, String tag) {
        Set<String> tags = new HashSet<>();
        tags.add(tag);
        JPushInterface.setAliasAndTags(this, alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // The result code is only logged. Nothing from it reaches JavaScript.
                Log.i(TAG, "setAliasAndTags " + alias + " " + tags + " result " + responseCode);
            }
        });
    }

    public void goToNextApp(Intent intent) {
        startActivity(intent);
    }

    public void setGoPageCallback(Callback callback) {
        goPageCallback = callback;
    }

    // 点击推送通知回到此页面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (goPageCallback != null) {
            // Passes JPush's extra string, or null when the intent lacks it. Clearing afterwards
            // means one registration answers exactly one notification.
            goPageCallback.invoke(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            goPageCallback = null;
        }
    }
}
