/*
 * Defers each PosApi print call as a lambda so that a whole receipt runs in one pass. init must
 * come before printStart because it creates the main-thread Handler. A listener must also be set,
 * because printStart calls it without a check.
 */
package com.brineno.platform.pro.android;

import android.content.Context;
import android.os.Handler;
import android.posapi.PosApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * Queues text and bitmaps for the printer; printStart prints them in the order added.
 */
public class PrintQueue {
    private final Context mContext;
    private final PosApi mPosApi;
    private final List<IntSupplier> mQueue = new ArrayList<>();
    private Handler mHandler;
    private OnPrintListener mListener;

    public interface OnPrintListener {
        void onFinish();

        void onFailed(int state);

        void onGetState(int state);

        void onPrinterSetting(int state);
    }

    public PrintQueue(Context context, PosApi posApi) {
        mContext = context;
        mPosApi = posApi;
    }

    public void init() {
        mQueue.clear();
        mHandler = new Handler(mContext.getMainLooper());
    }

    public void setOnPrintListener(OnPrintListener listener) {
        mListener = listener;
    }

    public void addText(int concentration, byte[] data) {
        // The lambda holds a reference to data, so changes made to the array before printStart are
        // what the print call sees.
        mQueue.add(() -> mPosApi.printText(concentration, data, data.length));
    }

    public void addBmp(int concentration, int left, int width, int height, byte[] data) {
        mQueue.add(() -> mPosApi.printBmp(concentration, left, width, height, data));
    }

    // Prints and empties the queue, stopping at the first failure; the result reaches the
    // listener on the main thread.
    public void printStart() {
        // An empty queue leaves state at 0 and reports onFinish.
        int state = 0;
        for (IntSupplier item : mQueue) {
            state = item.getAsInt();
            if (state != 0) {
                // For example, with text, bitmap, text queued and the bitmap returning 2, the last
                // text never runs and onFailed(2) follows.
                break;
            }
        }
        // The queue is cleared on failure too, so the unprinted rest is dropped rather than kept
        // for another try.
        mQueue.clear();
        final int result = state;
        mHandler.post(() -> {
            if (result == 0) {
                mListener.onFinish();
            } else {
                mListener.onFailed(result);
            }
        });
    }
}
