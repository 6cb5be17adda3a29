/*
 * Exposes a React Native module named WUapi that prints weighing-order receipts on a built-in POS
 * printer, and passes app-level actions (APK install, exit, permissions, push tags, settings
 * navigation) to the platform or to MainActivity. Printing starts lazily: the first printmix call
 * on the PL-50L model gets the PosApi singleton, powers the print module through a GPIO control
 * file, opens the serial device and builds a PrintQueue. Each print job parses JSON into an order
 * bean, queues GBK-encoded text blocks and an optional QR bitmap, then starts the queue. The
 * queue's listener reports results as toasts. Permission, push and page calls reach MainActivity
 * through the ShareInstance holder.
 */
package com.brineno.platform.pro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.posapi.PosApi;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brineno.platform.pro.android.bean.OrderDetailsMsg;
import com.brineno.platform.pro.android.util.BarcodeCreater;
import com.brineno.platform.pro.android.util.BitmapTools;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class WUapiModule extends ReactContextBaseJavaModule {
    Activity mCurrentActivity;
    Context m_context;

    
    /**
     * Stays null until the first printmix on a supported model; once it is set, init_print does
     * not run again.
     */
    private PosApi mPosApi = null;
    private PrintQueue mPrintQueue = null;
    /**
     * Holds the QR bitmap from the most recent print job, replaced by each job that has an order
     * URL.
     */
    private Bitmap mBitmap = null;
    /**
     * Set once in the constructor from the app's debuggable flag and exported by getConstants.
     */
    Boolean isDebug;
    private Callback goPageCallback = null;

    public WUapiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.e("返回值","初始化：");

        m_context = reactContext;
        isDebug = isApkInDebug(reactContext);

    }
    /**
     * Null until the first printmix; set true only when that call finds the PL-50L model, and
     * false on any other model.
     */
    Boolean isHavePrint;
    /**
     * Must run after mPosApi is assigned. The GPIO write comes first, and a failure there is only
     * logged, so device setup still goes ahead. The comm listener is attached before the serial
     * port is opened, and the queue is created after device init so it wraps an opened PosApi.
     */
    private void init_print() {
        try {
            FileWriter gpioWriter = new FileWriter(new File(
                    "/proc/gpiocontrol/set_sam"));
            gpioWriter.write("1");
            gpioWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPosApi.setOnComEventListener(mCommEventListener);
        mPosApi.initDeviceEx("/dev/ttyMT2");

        mPrintQueue = new PrintQueue(m_context, mPosApi);
        mPrintQueue.init();
        mPrintQueue.setOnPrintListener(new PrintQueue.OnPrintListener() {
            @Override
            public void onFinish() {
                Log.e("返回值","打印完成");
                Toast.makeText(m_context, "打印完成", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int state) {
                switch (state) {
                    case 1:
                        showTip("打印缺纸");
                        break;
                    case 2:
                        showTip("打印失败");
                        break;
                    case 3:
                        showTip("电压过低");
                        break;
                    case 4:
                        showTip("电压过高");
                        break;
                }
            }

            @Override
            public void onGetState(int i) {
                switch (i) {
                    case 0:
                        Toast.makeText(m_context, "有纸", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(m_context, "缺纸", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onPrinterSetting(int i) {
                switch (i) {
                    case 0:
                        Toast.makeText(m_context, "持续有纸", Toast.LENGTH_SHORT).show();
                       break;
                    case 1:
                            Toast.makeText(m_context, "缺纸", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                            Toast.makeText(m_context, "检测到黑标", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    /**
     * Logs the tip under a fixed tag and also shows it as a short toast on the module context.
     */
    private void showTip(String tips) {
        Log.e("返回值","打印相关提示："+tips);
        Toast.makeText(m_context, tips, Toast.LENGTH_SHORT).show();
    }


    // Communication events from the printer are currently ignored
    PosApi.OnCommEventListener mCommEventListener = new PosApi.OnCommEventListener() {

        @Override
        public void onCommState(int cmdFlag, int state, byte[] resp, int respLen) {
            switch (cmdFlag) {
                default:
                    break;
            }
        }
    };

    /*
     * print
     */

    @ReactMethod
    public void printmix(String data) {
        // The JSON keys must match OrderDetailsMsg's properties, because the parsed bean supplies
        // every field of the receipt.
        OrderDetailsMsg orderDetailsMsg = JSONObject.parseObject(data, OrderDetailsMsg.class);

        String phoneType=  Build.MODEL ;

            // Only the PL-50L model counts as having a printer. PosApi is fetched and initialised
            // once, on the first matching call, and later calls reuse it.
            if("PL-50L".equals(phoneType)){
                if(mPosApi == null) {
                    isHavePrint = true;
                    mPosApi = PosApi.getInstance(m_context);
                    init_print();
                }
            }else{
                isHavePrint = false;
              }
        if(isHavePrint && orderDetailsMsg!=null){
            // Print density passed to every text and bitmap block queued in this job.
            int concentration = 60;
            try {
                StringBuilder body = new StringBuilder();
                body.append("            "+orderDetailsMsg.getFactory_shortname());
                body.append("\n");
                body.append("     磅单号："+orderDetailsMsg.getOrder_id());
                body.append("\n");
                body.append("     供货人："+orderDetailsMsg.getSaler());
                body.append("\n");
                body.append("       车牌："+orderDetailsMsg.getCar_no());
                body.append("\n");
                body.append("   进场日期："+orderDetailsMsg.getOmeter_date());
                body.append("\n");
                body.append("   进场时间："+orderDetailsMsg.getOmeter_time());
                body.append("\n");
                body.append("   出场时间："+orderDetailsMsg.getOmeter_time1());
                body.append("\n");
                body.append("   产品类型："+orderDetailsMsg.getCategory());
                body.append("\n");
                // Unit 0 turns tonne amounts into kilograms and the per-tonne price into
                // per-kilogram. For example, a gross of 1.5 prints as 1500 and a price of 2000
                // prints as 2. Any other unit prints the raw tonne values.
                if(orderDetailsMsg.getFactory_unit() == 0){
                    body.append("   毛重(Kg)："+subZeroAndDot(orderDetailsMsg.getMao_amount()*1000));
                    body.append("\n");
                    body.append("   皮重(Kg)："+subZeroAndDot(orderDetailsMsg.getPi_amount()*1000));
                    body.append("\n");
                    body.append("   扣重(Kg)："+subZeroAndDot(orderDetailsMsg.getCut_amount()*1000));
                    body.append("\n");
                    body.append("   净重(Kg)："+subZeroAndDot(orderDetailsMsg.getOrig_amount()*1000));
                    body.append("\n");
                    body.append("单价(元/Kg)："+subZeroAndDot(orderDetailsMsg.getItem_price()/1000));
                }else{
                    body.append("    毛重(t)："+subZeroAndDot(orderDetailsMsg.getMao_amount()));
                    body.append("\n");
                    body.append("    皮重(t)："+subZeroAndDot(orderDetailsMsg.getPi_amount()));
                    body.append("\n");
                    body.append("    扣重(t)："+subZeroAndDot(orderDetailsMsg.getCut_amount()));
                    body.append("\n");
                    body.append("    净重(t)："+subZeroAndDot(orderDetailsMsg.getOrig_amount()));
                    body.append("\n");
                    body.append(" 单价(元/t)："+subZeroAndDot(orderDetailsMsg.getItem_price()));
                }
                body.append("\n");
                body.append("   金额(元)："+subZeroAndDot(orderDetailsMsg.getHeji_money()));
                body.append("\n");
                body.append("     质检员："+orderDetailsMsg.getOperator_realname());
                body.append("\n");
                // Without a QR code, these four blank lines feed paper after the body. With a QR
                // code, the same feed is queued after the bitmap instead.
                if(isStringEmpty(orderDetailsMsg.getOrderinfo_url())){
                    body.append("\n");
                    body.append("\n");
                    body.append("\n");
                    body.append("\n");
                }

                // Text is sent to the printer as GBK bytes. If the platform lacks that charset,
                // the catch below skips the rest of the job, including printStart.
                byte[] data_body =  body.toString().getBytes("GBK");
                addPrintTextWithSize(1, concentration, data_body);

        if(!isStringEmpty(orderDetailsMsg.getOrderinfo_url())){
            StringBuilder qrTitle = new StringBuilder();
            qrTitle.append("\n");
            qrTitle.append("     扫一扫查看订单详情");
            qrTitle.append("\n");
            qrTitle.append("\n");
            byte[] data_qr =  qrTitle.toString().getBytes("GBK");
            addPrintTextWithSize(1, concentration, data_qr);

            // The order URL is encoded as a 150 by 150 QR bitmap, converted to printer bytes, and
            // queued with its own width and height.
            mBitmap = BarcodeCreater.encode2dAsBitmap(orderDetailsMsg.getOrderinfo_url(), 150, 150, 2);
            byte[] printData = BitmapTools.bitmap2PrinterBytes(mBitmap);
            mPrintQueue.addBmp(concentration, 100, mBitmap.getWidth(), mBitmap.getHeight(), printData);

            StringBuilder feed = new StringBuilder();
            feed.append("\n");
            feed.append("\n");
            feed.append("\n");
            feed.append("\n");
            byte[] data_feed =  feed.toString().getBytes("GBK");
            addPrintTextWithSize(1, concentration, data_feed);
        }


                // Up to this call every block above is only queued; this starts the job.
                mPrintQueue.printStart();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            // A supported device with a null order gets a failure toast. An unsupported device
            // gets the not-supported toast whatever the order holds.
            if(!isHavePrint){
                Toast.makeText(m_context, "当前设备不支持打印功能", Toast.LENGTH_SHORT).show();
            }else{
            if(orderDetailsMsg==null){
                Toast.makeText(m_context, "打印失败", Toast.LENGTH_SHORT).show();
            }
            }
        }
    }

    // Prefixes the text with the ESC W font size command before queueing it
    private void addPrintTextWithSize(int size, int concentration, byte[] data) {
        // A null array, or a size other than 1 or 2, queues nothing. Otherwise a new array holds
        // the three command bytes followed by the text, so 10 bytes of text become 13.
        if (data != null) {
            byte[] sizeCommand2 = new byte[]{0x1b, 0x57, 0x02};
            byte[] sizeCommand1 = new byte[]{0x1b, 0x57, 0x01};
            byte[] sizedData;
            if (size == 1) {
                sizedData = new byte[data.length + sizeCommand1.length];
                System.arraycopy(sizeCommand1, 0, sizedData, 0, sizeCommand1.length);
                System.arraycopy(data, 0, sizedData, sizeCommand1.length, data.length);
                mPrintQueue.addText(concentration, sizedData);
            } else if (size == 2) {
                sizedData = new byte[data.length + sizeCommand2.length];
                System.arraycopy(sizeCommand2, 0, sizedData, 0, sizeCommand2.length);
                System.arraycopy(data, 0, sizedData, sizeCommand2.length, data.length);
                mPrintQueue.addText(concentration, sizedData);
            }
        }
    }


// 是否是测试版本
    public boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the manifest debuggable bit; any exception is treated as a non-debug build.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    // 安装包
    @ReactMethod
    public void installAPK(String apkpath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The module context is not an Activity, so Android requires the new-task flag to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type directs the system to open the file with its package
        // installer.
        intent.setDataAndType(Uri.fromFile(new File(apkpath)),
                "application/vnd.android.package-archive");
        m_context.startActivity(intent);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "WUapi";
    }

    @ReactMethod
    public void exitAPP(){
        // Ends the whole process at once, without the normal activity shutdown.
        System.exit(0);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // The values are the strings true and false, not booleans, so JavaScript must compare them
        // as strings.
        if (this.isDebug) {
            constants.put("IS_DBUG", "true");
        }else{
            constants.put("IS_DBUG", "false");
        }
        return constants;
    }


    public boolean isStringEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty.
        return (str == null || str.length() == 0 || str.trim().length() == 0);
    }

    public static String subZeroAndDot(double x){
        // Trims the decimal form. For example, 1500.0 becomes 1500. and then 1500, while 0.25 is
        // left as it is. The first regex strips the trailing run of zeros and the second drops a
        // dot left at the end. A string with no dot after its first character is returned
        // unchanged.
        String s = String.valueOf(x);

        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    @ReactMethod
    public void getPermission(final Callback callback){

        System.out.print("**************getPermission");
        // Hands the callback to MainActivity, taken from the shared holder, which must already
        // hold the activity.
        ShareInstance shareInstance= ShareInstance.getShareInstance();
        MainActivity mainActivity = shareInstance.getMainActivity();
        mainActivity.getPermission(callback);
    }

    @ReactMethod
    public void getPermission2(){

        System.out.println("getPermission2");
    }

    @ReactMethod
    public void getPermission3(String text){

        System.out.println(text);
    }

    @ReactMethod
    public void getPermission4(final Callback call){
        ShareInstance shareInstance= ShareInstance.getShareInstance();
        MainActivity mainActivity = shareInstance.getMainActivity();
        // Same delegation as getPermission, without the log line.
        mainActivity.getPermission(call);
    }

    @ReactMethod
    public void setJpushTag(String alias,String tag){
        System.out.println("*******setJpushTag*******");
        ShareInstance shareInstance= ShareInstance.getShareInstance();
        MainActivity mactivity = shareInstance.getMainActivity();
        // The alias and tag are passed unchanged to MainActivity's push registration.
        mactivity.jpushsetAliasAndTags(alias,tag);
    }

    @ReactMethod
    public void checkPushStatus(Callback callback){
        try{
           // The callback receives a boolean only on success. If the check throws, the error is
           // printed and the callback is never invoked.
           boolean isOpen = NotificationsUtils.isNotificationEnabled(ShareInstance.getShareInstance().getMainActivity());
           callback.invoke(isOpen);
        }catch(Exception e){
            System.out.print(e.toString());
        }
    }

    @ReactMethod
    public void goToSettingPush(){
        try{
           Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
           // Reads the holder's static field directly rather than through getShareInstance; any
           // exception is printed and swallowed.
           MainActivity mainActivity = ShareInstance.shareInstance.getMainActivity();
            mainActivity.goToNextApp(intent);
        }catch(Exception e){
            System.out.print(e.toString());
        }
    }



    @ReactMethod
    public void goToCustomPage(final Callback callback){
       MainActivity mainActivity = ShareInstance.getShareInstance().mainActivity;
       // The callback is handed to MainActivity; nothing in this module invokes it.
       mainActivity.setGoPageCallback(callback);
    }
}
