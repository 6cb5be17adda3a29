// Stand-in for the PL-50L handheld's printer SDK, a device that isn't here: initDeviceEx opens a
// simulated printer, which "prints" to the log under the tag PosApi. Each print call returns its
// state and reports it to the comm listener: 0 printed, 2 when the device was never opened.
package android.posapi;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;

public class PosApi {
    private static final String TAG = "PosApi";
    private static final int PRINT_TEXT = 1;
    private static final int PRINT_BMP = 2;
    private static PosApi instance;

    private OnCommEventListener listener;
    private boolean opened;

    public interface OnCommEventListener {
        void onCommState(int cmdFlag, int state, byte[] resp, int respLen);
    }

    public static synchronized PosApi getInstance(Context context) {
        if (instance == null) {
            instance = new PosApi();
        }
        return instance;
    }

    public void setOnComEventListener(OnCommEventListener listener) {
        this.listener = listener;
    }

    public void initDeviceEx(String path) {
        opened = true;
        Log.i(TAG, "opened " + path);
    }

    public int printText(int concentration, byte[] data, int length) {
        if (opened) {
            // A leading ESC W n sets the font size.
            int start = length >= 3 && data[0] == 0x1b && data[1] == 0x57 ? 3 : 0;
            String size = start == 3 ? "size " + data[2] : "size 1";
            Log.i(TAG, "text " + size + ":\n" + new String(data, start, length - start, Charset.forName("GBK")));
        }
        return report(PRINT_TEXT);
    }

    public int printBmp(int concentration, int left, int width, int height, byte[] data) {
        if (opened) {
            Log.i(TAG, "image left " + left + " width " + width + " height " + height);
        }
        return report(PRINT_BMP);
    }

    private int report(int cmdFlag) {
        int state = opened ? 0 : 2;
        if (listener != null) {
            listener.onCommState(cmdFlag, state, null, 0);
        }
        return state;
    }
}
