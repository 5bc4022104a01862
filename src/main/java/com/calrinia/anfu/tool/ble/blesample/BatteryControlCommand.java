package com.calrinia.anfu.tool.ble.blesample;

import com.calrinia.anfu.tool.ble.blesample.operation.BatteryDataParser;

/**
 * Control frames for the pack, as spaced upper-case hex for HomeFragment.lyWrite: type byte, 18
 * bytes 0xFF, CRC ("B1 FF … FF A6"). The frame layout is described in {@link BatteryDataParser}.
 */
public class BatteryControlCommand {
    public static final int TYPE_RESTART = 0xB1;
    public static final int TYPE_SHUTDOWN = 0xB2;

    public String getRestartCommand() {
        return build(TYPE_RESTART);
    }

    public String getShutdownCommand() {
        return build(TYPE_SHUTDOWN);
    }

    private String build(int type) {
        byte[] frame = new byte[BatteryDataParser.FRAME_LENGTH];
        frame[0] = (byte) type;
        for (int i = 1; i < frame.length - 1; i++) {
            frame[i] = (byte) 0xFF;
        }
        frame[frame.length - 1] = BatteryDataParser.crc8(frame, frame.length - 1);
        StringBuilder sb = new StringBuilder();
        for (byte b : frame) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
