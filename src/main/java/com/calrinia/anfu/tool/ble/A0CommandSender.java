package com.calrinia.anfu.tool.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends a 20-byte A0 command to the callback on the main thread: once at start, then every 3
 * seconds until stopped. The counter in byte 1 cycles 0 to 15.
 */
public class A0CommandSender {
    // 1. Member variables
    private final Handler mainHandler = new Handler(Looper.getMainLooper()); // Main thread Handler
    private Runnable sendCommandRunnable;                                       // Send task
    private int counter = 0;                                                    // Counter, range 0~15 (byte 1)
    private boolean isRunning = false;                                          // Whether to be sending
    private final CommandCallback callback;                                    // Command callback

    // 2. Command callback interface
    public interface CommandCallback {
        void onCommandReady(byte[] command);  // Receives the built command bytes
    }

    // 3. Constructor (pass callback)
    public A0CommandSender(CommandCallback callback) {
        this.callback = callback;
    }

    // 4. Start sending command
    public void startSending() {
        // A second start while running is ignored. Without this check, two runnables would post in
        // parallel and double the rate.
        if (isRunning) return;
        isRunning = true;
        sendCommandRunnable = new Runnable() {
            @Override
            public void run() {
                // A run already posted before stopSending() still executes. This check stops it
                // from sending and from posting itself again.
                if (!isRunning) return;

                // 4.1 Build A0 command byte array
                byte[] command = buildCommand();
                // 4.2 Hand the command to the callback
                if (callback != null) {
                    // Runs on the main thread, so a slow callback delays the next send.
                    callback.onCommandReady(command);
                }

                // 4.3 Counter plus 1, range 0~15
                counter = (counter + 1) % 16;

                // 4.4 3 seconds delay on main thread
                mainHandler.postDelayed(this, 3000);
            }
        };

        // 4.5 Start immediately
        mainHandler.post(sendCommandRunnable);
    }

    // 5. Stop sending command
    public void stopSending() {
        // Cleared before removing callbacks, so a run that is already executing sees false on its
        // next pass.
        isRunning = false;
        if (sendCommandRunnable != null) {
            mainHandler.removeCallbacks(sendCommandRunnable);
            sendCommandRunnable = null;
        }
    }

    // 6. Construct A0 command (20 bytes: 0xA0 header + counter + 17 0xFF padding + CRC8)
    private byte[] buildCommand() {
        byte[] command = new byte[20];
        // Byte 0: Fixed A0
        command[0] = (byte) 0xA0;
        // Byte 1: Counter (0x00~0x0F)
        command[1] = (byte) (counter & 0x0F);
        // Byte 2~18: Padding 0xFF (17 items)
        for (int i = 2; i <= 18; i++) {
            command[i] = (byte) 0xFF;
        }
        // Byte 19: CRC8-MAXIM checksum (calculated over bytes 0 to 18)
        command[19] = crc8Maxim(command, 19);

        return command;
    }

    // 7. Calculate CRC8-MAXIM checksum
    private static byte crc8Maxim(byte[] data, int length) {
        // Reflected CRC-8 with polynomial 0x8C, initial value 0 and no final XOR. It covers the
        // first `length` bytes only.
        byte crc = 0x00;
        for (int i = 0; i < length; i++) {
            crc ^= data[i];
            for (int j = 0; j < 8; j++) {
                // Unsigned shift so the sign bit is not carried in
                crc = (byte) ((crc & 0x01) != 0 ? ((crc & 0xFF) >> 1) ^ 0x8C : ((crc & 0xFF) >> 1));
            }
        }
        return crc;
    }
}
