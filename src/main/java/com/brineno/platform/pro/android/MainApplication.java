/*
 * Application entry that lists WUapiPackage as its only React package and starts JPush when the
 * process starts, before any activity is created.
 */
package com.brineno.platform.pro.android;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost() {
        @Override
        public List<ReactPackage> getPackages() {
            // WUapiHost walks this list to find the module named WUapi.
            return Arrays.<ReactPackage>asList(new WUapiPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
    }
}
