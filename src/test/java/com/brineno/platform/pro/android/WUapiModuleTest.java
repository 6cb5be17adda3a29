/*
 * Robolectric tests of WUapiModule, built through WUapiHost.wuapi after MainActivity is set up, so
 * each call takes the same path as in the app. Printing is checked through PosApi's log lines and
 * feedback through shadow toasts. Other actions are checked through started intents and the
 * answers list that the shared callback fills. Each test starts with a fresh activity and module.
 */
package com.brineno.platform.pro.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;

import com.brineno.platform.pro.android.util.BarcodeCreater;
import com.brineno.platform.pro.android.util.BitmapTools;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WUapiModuleTest {
    /**
     * ORDER takes factory_unit and extra JSON fields. With unit 0, weights and prices are shown
     * per Kg; with unit 1, they are shown per t as given.
     */
    private static final String ORDER = "{\"order_id\":7,\"factory_unit\":%d,\"mao_amount\":1.25,\"item_price\":2000%s}";
    private ActivityController<MainActivity> controller;
    private WUapiModule module;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Records only the first argument of each invocation.
     */
    private final Callback callback = args -> answers.add(args[0]);

    @Before
    public void launch() {
        // setup runs onCreate, which puts the activity into ShareInstance for the module.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        module = newModule();
    }

    private WUapiModule newModule() {
        // A fresh module sees settings changed after launch, such as the debuggable flag.
        return (WUapiModule) WUapiHost.wuapi(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
    }

    private List<String> printed() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets posted print results run. The opened line from initDeviceEx is not a
        // printed piece, so it is filtered out.
        return ShadowLog.getLogsForTag("PosApi").stream().map(log -> log.msg).filter(msg -> !msg.startsWith("opened")).collect(Collectors.toList());
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void registersWUapiWithConstants() {
        assertEquals("WUapi", module.getName());
        // IS_DBUG is the string "false" or "true", following FLAG_DEBUGGABLE.
        assertEquals("false", module.getConstants().get("IS_DBUG"));
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("true", newModule().getConstants().get("IS_DBUG"));
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        // getPermission2 and getPermission3 only write to standard output, so capturing it checks
        // their exact lines.
        module.getPermission2();
        module.getPermission3("abc");
        System.setOut(out);
        assertEquals("getPermission2\nabc\n", bytes.toString());
    }

    @Test
    public void printsReceiptsOnPL50L() {
        ShadowBuild.setModel("PL-50L");
        // Unit 0 with orderinfo_url: 1.25 t becomes 1250 Kg, and 2000 per t becomes 2 per Kg.
        module.printmix(String.format(ORDER, 0, ",\"orderinfo_url\":\"https://example.com/o/7\""));
        List<String> printed = printed();
        // The pieces arrive in the order queued: receipt text, the scan caption, the 150 by 150 QR
        // code at left 100, then blank lines.
        assertEquals(4, printed.size());
        assertTrue(printed.get(0).contains("磅单号：7\n") && printed.get(0).contains("毛重(Kg)：1250\n")
                && printed.get(0).contains("单价(元/Kg)：2\n"));
        assertEquals("text size 1:\n\n     扫一扫查看订单详情\n\n", printed.get(1));
        assertEquals("image left 100 width 150 height 150", printed.get(2));
        assertEquals("text size 1:\n\n\n\n\n", printed.get(3));
        assertEquals("打印完成", ShadowToast.getTextOfLatestToast());

        ShadowLog.clear();
        module.printmix(String.format(ORDER, 1, ""));
        printed = printed();
        // Without orderinfo_url, only the receipt text is printed, with no caption or QR code.
        assertEquals(1, printed.size());
        assertTrue(printed.get(0).contains("毛重(t)：1.25\n") && printed.get(0).contains("单价(元/t)：2000\n"));
        // A field absent from the order prints as the text null, and the receipt ends with blank
        // lines.
        assertTrue(printed.get(0).endsWith("质检员：null\n\n\n\n\n"));
    }

    @Test
    public void printmixShowsMistakes() {
        ShadowBuild.setModel("MI 9");
        module.printmix(String.format(ORDER, 0, ""));
        // On another model, printmix stops at once with a toast, and not even an opened line
        // reaches the PosApi log.
        assertEquals("当前设备不支持打印功能", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowLog.getLogsForTag("PosApi").size());

        ShadowBuild.setModel("PL-50L");
        // A JSON null order gives the failure toast and prints nothing.
        newModule().printmix("null");
        assertEquals("打印失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printed().size());
    }

    @Test
    public void printChainRules() throws Exception {
        // A round trip through zxing's reader shows the bitmap is a readable QR code of the text.
        Bitmap qr = BarcodeCreater.encode2dAsBitmap("https://example.com/o/7", 150, 150, 2);
        int[] pixels = new int[150 * 150];
        qr.getPixels(pixels, 0, 150, 0, 0, 150, 150);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(150, 150, pixels)));
        assertEquals("https://example.com/o/7", new QRCodeReader().decode(image).getText());

        Bitmap small = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.WHITE);
        small.setPixel(0, 0, Color.BLACK);
        small.setPixel(9, 0, Color.BLACK);
        small.setPixel(3, 1, Color.DKGRAY);
        // Traced: (0,0) sets bit 0x80 of byte 0, (9,0) falls in byte 1 as 0x40, dark grey at (3,1)
        // gives 0x10 in byte 2, and byte 3 stays 0.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40, 0x10, 0}, BitmapTools.bitmap2PrinterBytes(small));

        // subZeroAndDot drops trailing zeros and then a bare dot.
        assertEquals("1250", WUapiModule.subZeroAndDot(1250.0));
        assertEquals("2.5", WUapiModule.subZeroAndDot(2.50));
        assertEquals("100", WUapiModule.subZeroAndDot(100.0));
    }

    @Test
    public void installAPKViewsThePackage() {
        module.installAPK("/sdcard/update.apk");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file:///sdcard/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void exitAPPEndsTheProcess() {
        WUapiHost.trapExit();
        try {
            // exitAPP calls System.exit(0), which trapExit turns into a SecurityException.
            // Reaching the next line would mean it did not.
            module.exitAPP();
            throw new AssertionError("still running");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void getPermissionAsksForStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Already granted, so true comes back at once with no request.
        module.getPermission(callback);
        assertEquals(List.of(true), answers);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answers.clear();
        module.getPermission(callback);
        // When denied, nothing is answered until Android returns the request's result.
        assertEquals(List.of(), answers);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Feeding the denial back makes the parked callback answer false.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), answers);
    }

    @Test
    public void setJpushTagReachesPushService() {
        module.setJpushTag("driver7", "drivers");
        // Index 1 is used because entry 0 is the init line logged when MainApplication started.
        assertEquals("alias driver7 tags [drivers]", ShadowLog.getLogsForTag("JPush").get(1).msg);
        assertEquals("setAliasAndTags driver7 [drivers] result 0", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }

    @Test
    public void checkPushStatusFollowsNotificationSetting() {
        // Robolectric starts with notifications enabled, so the first answer is true.
        module.checkPushStatus(callback);
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        module.checkPushStatus(callback);
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void goToSettingPushOpensSettings() {
        module.goToSettingPush();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, started().getAction());
    }

    @Test
    public void goToCustomPageAnswersOneNotification() {
        module.goToCustomPage(callback);
        // Registering alone answers nothing; the callback waits for a tapped notification.
        assertEquals(List.of(), answers);
        Intent tapped = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"order\"}");
        controller.newIntent(tapped);
        // The second tap finds the callback cleared, so only one answer arrives.
        controller.newIntent(tapped);
        assertEquals(List.of("{\"page\":\"order\"}"), answers);
    }
}
