/*
 * Drives the app's WUapi native module under Robolectric from the command line. System properties
 * choose the device model (default PL-50L), whether permission requests are granted (anything but
 * false grants) and a JSON file of calls. After launching MainActivity, it finds the module
 * through MainApplication's packages, then plays each call in turn. After each call it idles the
 * main looper and prints what followed: callbacks, toasts and started activities. Permission
 * requests go to answer, and System.exit is trapped so that an exit call ends the run instead of
 * the JVM.
 */
package com.brineno.platform.pro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does React Native's part under Robolectric (see README). Android launches
 * MainActivity, the module named WUapi comes from MainApplication's packages, and each call of
 * the file -Dcalls is made as JavaScript would make it.
 */
@RunWith(RobolectricTestRunner.class)
public class WUapiHost {
    // System.exit(n) becomes a SecurityException "exit n" at the caller.
    static void trapExit() {
        // The empty checkPermission lets every other check pass, so file reads, reflection and the
        // later setSecurityManager(null) still work.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * Walks the packages as React Native would and returns the first module named WUapi, or null
     * when there is none.
     */
    static NativeModule wuapi(ReactApplicationContext context) {
        MainApplication app = (MainApplication) context.getApplicationContext();
        for (ReactPackage reactPackage : app.getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals("WUapi")) {
                    return module;
                }
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        // Build.MODEL decides whether printing is offered. WUapiModuleTest shows model MI 9 being
        // refused.
        ShadowBuild.setModel(System.getProperty("model", "PL-50L"));
        boolean grant = !"false".equals(System.getProperty("grant"));
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        NativeModule module = wuapi(new ReactApplicationContext(activity.getApplication()));
        // The cast is needed because NativeModule declares only getName.
        System.out.println("WUapi constants " + ((ReactContextBaseJavaModule) module).getConstants());
        // The trap is set only after setup and removed in finally, so it covers just the calls.
        trapExit();
        try {
            // The file holds one JSON array per call, with the name first, for example
            // ["installAPK", "/sdcard/update.apk"].
            for (Object item : JSONArray.parseArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8"))) {
                JSONArray call = (JSONArray) item;
                System.out.println("> " + call);
                int toasts = ShadowToast.shownToastCount();
                // openNotification acts as a tapped push notification: its payload arrives through
                // MainActivity.onNewIntent, as JPush's would.
                if (call.getString(0).equals("openNotification")) {
                    controller.newIntent(new Intent().putExtra(JPushInterface.EXTRA_EXTRA, call.getString(1)));
                } else if (!invoke(module, call)) {
                    // An exit ends the run, and the remaining calls are skipped.
                    break;
                }
                // Runs work posted to the main thread, such as PrintQueue results and toasts,
                // before the output is read.
                shadowOf(Looper.getMainLooper()).idle();
                // Comparing counts taken before and after the call shows only a toast raised by
                // this call.
                if (ShadowToast.shownToastCount() > toasts) {
                    System.out.println("toast " + ShadowToast.getTextOfLatestToast());
                }
                // Drains every activity started since the last call, including permission dialogs,
                // which Android launches as activities.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("started " + started.toUri(0));
                    if (ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                        answer(activity, started, grant);
                    }
                }
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    // The user answers a permission request; Android hands the answer back as an activity result.
    private static void answer(Activity activity, Intent request, boolean grant) {
        String[] names = request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("user " + (grant ? "grants " : "denies ") + Arrays.toString(names));
        if (grant) {
            // Granting in the shadow application makes later checkSelfPermission calls return
            // granted as well.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PERMISSION_GRANTED : PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    // Calls the @ReactMethod named first in the entry; false when the app ended the process.
    private static boolean invoke(NativeModule module, JSONArray call) throws Exception {
        String name = call.getString(0);
        for (Method method : module.getClass().getMethods()) {
            // Overloads of one name are not told apart; the first public match in getMethods order
            // is used.
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                // next walks the JSON entries from index 1 and does not advance for Callback
                // parameters. So ["getPermission"] fills getPermission(Callback) with a printing
                // callback, and ["setJpushTag", "driver7", "drivers"] maps both strings in order.
                for (int i = 0, next = 1; i < types.length; i++) {
                    args[i] = types[i] == Callback.class
                            ? (Callback) values -> System.out.println(name + " callback " + Arrays.toString(values))
                            : call.getObject(next++, types[i]);
                }
                try {
                    method.invoke(module, args);
                    return true;
                } catch (InvocationTargetException e) {
                    // Only the trapped exit is swallowed. Any other failure inside the method
                    // stops the run.
                    if (!(e.getCause() instanceof SecurityException)) {
                        throw e;
                    }
                    System.out.println("process ends: " + e.getCause().getMessage());
                    return false;
                }
            }
        }
        // Reached when no public @ReactMethod carries the name.
        throw new NoSuchMethodException("WUapi." + name);
    }
}
