/*
 * Produces a 20-byte A0 frame every 3 seconds on its own HandlerThread: header 0xA0, a count
 * cycling from 0 to 15, seventeen 0xFF bytes, then a CRC8-MAXIM checksum over the first 19 bytes.
 * Each frame is logged as spaced hex, and the listener is called on the main thread with the
 * count, the bytes and the hex text. startSending and destroy both take the same lock and tear
 * down any running worker first, so restarting resets the count to 0 and replaces the thread. Only
 * the worker thread changes the count while running, which is why the scheduling and frame
 * building need no further locking.
 */
package com.calrinia.anfu.tool.ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandSenderManager {
    private static final String TAG = "CommandSenderManager";

    // 协议常量配置
    private static final byte CMD_HEAD = (byte) 0xA0;
    private static final int CMD_LENGTH = 20;
    private static final long SEND_INTERVAL = 3000;
    private static final int COUNT_MIN = 0;
    private static final int COUNT_MAX = 15;
    private static final byte FIXED_BYTE = (byte) 0xFF;

    // CRC8-MAXIM 算法常量
    private static final int CRC8_POLYNOMIAL = 0x8C;  // 多项式 0x31 的位反转形式
    private static final int CRC8_XOR_OUT = 0x00;     // 最终无异或，固定0x00
    private static final int CRC8_OFFSET = 0;

    // 成员变量
    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;
    /**
     * Advanced only inside buildA0Command on the worker thread; it is volatile because start and
     * destroy reset it from the calling thread.
     */
    private volatile int mCount = 0;
    private volatile boolean isRunning = false;
    private OnCommandSendListener mSendListener;
    private final Lock mStateLock = new ReentrantLock();

    // 回调接口
    public interface OnCommandSendListener {
        void onCommandSent(int count, byte[] commandBytes, String hexCommand);
        void onCommandSendError(Throwable throwable);
    }

    // 设置发送回调
    public void setOnCommandSendListener(OnCommandSendListener listener) {
        this.mSendListener = listener;
    }

    // 开始持续发送指令
    public void startSending() {
        mStateLock.lock();
        try {
            // Tears down any earlier worker thread and its pending messages, so repeated starts
            // never leave two loops sending at once.
            stopCurrentTask();
            mCount = 0;
            mWorkerThread = new HandlerThread("CommandSenderThread-" + System.currentTimeMillis());
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Messages that are still delivered after isRunning is cleared do nothing and
                    // do not reschedule.
                    if (!isRunning) return;
                    try {
                        byte[] commandBytes = buildA0Command();
                        sendCommandToDevice(commandBytes);
                    } catch (Exception e) {
                        if (mSendListener != null) {
                            new Handler(Looper.getMainLooper()).post(() -> mSendListener.onCommandSendError(e));
                        }
                    } finally {
                        // Rescheduling sits in finally so that a failed build or send reports the
                        // error without ending the 3-second loop.
                        if (isRunning) sendEmptyMessageDelayed(0, SEND_INTERVAL);
                    }
                }
            };
            // Set before the first message is queued, so the first handleMessage does not return
            // early.
            isRunning = true;
            mWorkerHandler.sendEmptyMessage(0);
            Log.i(TAG, "指令发送已启动，计数重置为0");
        } finally {
            mStateLock.unlock();
        }
    }

    // 构建 A0 指令
    private byte[] buildA0Command() {
        byte[] commandBytes = new byte[CMD_LENGTH];
        commandBytes[0] = CMD_HEAD;
        // mCount stays between 0 and 15, so the cast keeps its value.
        commandBytes[1] = (byte) mCount;

        // 填充固定 0xFF
        for (int i = 2; i <= 18; i++) {
            commandBytes[i] = FIXED_BYTE;
        }
        // The end index is inclusive, so the CRC covers bytes 0 through 18 and is stored in the
        // last byte, index 19.
        commandBytes[19] = calculateCRC8(commandBytes, CRC8_OFFSET, 18);
        // Wraps after the maximum: a frame built with count 15 sets the next count to 0, giving 16
        // distinct values.
        mCount = (mCount + 1 > COUNT_MAX) ? COUNT_MIN : mCount + 1;
        return commandBytes;
    }

    // CRC8-MAXIM 算法
    private byte calculateCRC8(byte[] data, int offset, int end) {
        // Rejects a null array or an invalid range by returning 0 instead of throwing.
        if (data == null || offset < 0 || end >= data.length || offset > end) return 0;
        int crc = 0;
        for (int i = offset; i <= end; i++) {
            crc ^= (data[i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                // Reflected bitwise CRC: shift right and, if the dropped bit was 1, XOR with 0x8C.
                // For example, crc 0xA0 has a low bit of 0 and becomes 0x50.
                crc = (crc & 0x01) != 0
                        ? ((crc >> 1) ^ CRC8_POLYNOMIAL) & 0xFF
                        : (crc >> 1) & 0xFF;
            }
        }
        crc ^= CRC8_XOR_OUT;
        return (byte) crc;
    }

    // 记录指令日志并在主线程回调监听器
    private void sendCommandToDevice(byte[] commandBytes) {
        if (commandBytes == null || commandBytes.length != CMD_LENGTH) {
            Throwable throwable = new IllegalArgumentException("指令长度必须为20字节");
            if (mSendListener != null) new Handler(Looper.getMainLooper()).post(() -> mSendListener.onCommandSendError(throwable));
            return;
        }

        // Masked to read the count as unsigned; for these frames it is always between 0 and 15.
        int currentCount = commandBytes[1] & 0xFF;
        String hexCommand = bytesToHex(commandBytes);
        Log.i(TAG, "发送A0指令 [计数: " + currentCount + "]: " + hexCommand);

        // The listener is read when the posted task runs, so a destroy in between clears it and no
        // callback fires.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mSendListener != null) mSendListener.onCommandSent(currentCount, commandBytes, hexCommand);
        });
    }

    // 字节数组转16进制
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops sign extension: byte 0xA0 is -96, and without the mask toHexString
            // would give "ffffffa0".
            String hex = Integer.toHexString(b & 0xFF);
            // Pads single-digit values so each byte is always two characters; 0x0F prints as "0F".
            if (hex.length() == 1) sb.append("0");
            sb.append(hex.toUpperCase()).append(" ");
        }
        // Removes the trailing space, giving text such as "A0 00 FF ... FF" followed by the CRC.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    // 停止当前任务
    private void stopCurrentTask() {
        isRunning = false;
        if (mWorkerHandler != null) {
            // A null token removes every pending delayed send, not only the next one.
            mWorkerHandler.removeCallbacksAndMessages(null);
            mWorkerHandler = null;
        }
        if (mWorkerThread != null) {
            // quitSafely lets a message already running finish; the join then waits at most one
            // second for the thread to end.
            mWorkerThread.quitSafely();
            try {
                mWorkerThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
            mWorkerThread = null;
        }
    }

    // 销毁
    public void destroy() {
        mStateLock.lock();
        try {
            stopCurrentTask();
            mCount = 0;
            // Cleared after the worker is stopped, so main-thread posts still queued find no
            // listener and skip their callback.
            mSendListener = null;
        } finally {
            mStateLock.unlock();
        }
    }
}
