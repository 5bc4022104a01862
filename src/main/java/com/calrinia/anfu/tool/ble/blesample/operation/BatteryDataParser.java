package com.calrinia.anfu.tool.ble.blesample.operation;

import com.calrinia.anfu.bean.BatteryData;

/**
 * Parses the pack's data frames. This is the one description of the Bluetooth frame layout.
 *
 * <p>Every frame is 20 bytes. Byte 0 is the frame type, byte 19 the CRC-8/MAXIM (reflected
 * polynomial 0x8C, initial value 0, no final XOR) of bytes 0 to 18, and bytes the type does not
 * use are 0xFF. Multi-byte values are big-endian.
 *
 * <pre>
 * app to pack
 *   C0  authentication: bytes 1-6 = 01 02 03 04 05 06, byte 18 = 00
 *       (C0 01 02 03 04 05 06 FF FF FF FF FF FF FF FF FF FF FF 00 51)
 *   A0  poll, every 3 s after authentication: byte 1 = counter 0-15
 *   B1  restart (BatteryControlCommand.getRestartCommand): B1 FF ... FF A6
 *   B2  shut down (BatteryControlCommand.getShutdownCommand): B2 FF ... FF D4
 *
 * pack to app (notifications)
 *   C0  authentication accepted: the authentication frame sent back
 *   A1  status:     byte 1 = poll counter, byte 2 = soc % (unsigned), byte 3 = heating status
 *                   (0 initialising, 1 off, 2 on, 3 scheduled), byte 4 = min temperature,
 *                   byte 5 = max temperature (signed, °C)
 *   A2  electrical: byte 1 = poll counter, bytes 2-3 = total voltage (unsigned, 10 mV),
 *                   bytes 4-5 = current (signed, 10 mA, positive while discharging)
 *   A3  cells:      byte 1 = poll counter, bytes 2-3, 4-5, ... 16-17 = cell 0..7 (unsigned, mV)
 * </pre>
 *
 * The pack answers each A0 poll with A1, A2 and A3.
 */
public class BatteryDataParser {
    public static final int FRAME_LENGTH = 20;
    public static final int TYPE_STATUS = 0xA1;
    public static final int TYPE_ELECTRICAL = 0xA2;
    public static final int TYPE_CELLS = 0xA3;

    /**
     * Takes the frame as spaced hex ("A1 03 4C ..."), either case. Returns null for a frame of
     * another length, a bad CRC or a type that carries no data; otherwise only the fields of its
     * type are set.
     */
    public static BatteryData parseHexData(String hex) {
        String[] parts = hex.trim().split("\\s+");
        if (parts.length != FRAME_LENGTH) return null;
        byte[] f = new byte[FRAME_LENGTH];
        for (int i = 0; i < FRAME_LENGTH; i++) {
            f[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        if (crc8(f, FRAME_LENGTH - 1) != f[FRAME_LENGTH - 1]) return null;

        BatteryData data = new BatteryData();
        switch (f[0] & 0xFF) {
            case TYPE_STATUS:
                data.setSoc(f[2] & 0xFF);
                data.setHeatingStatus(f[3] & 0xFF);
                data.setTemperatureMin((int) f[4]);
                data.setTemperatureMax((int) f[5]);
                break;
            case TYPE_ELECTRICAL:
                data.setTotalVoltage(u16(f, 2) / 100f);
                data.setCurrent((short) u16(f, 4) / 100f);
                break;
            case TYPE_CELLS:
                data.setCell0(u16(f, 2));
                data.setCell1(u16(f, 4));
                data.setCell2(u16(f, 6));
                data.setCell3(u16(f, 8));
                data.setCell4(u16(f, 10));
                data.setCell5(u16(f, 12));
                data.setCell6(u16(f, 14));
                data.setCell7(u16(f, 16));
                break;
            default:
                return null;
        }
        return data;
    }

    /** CRC-8/MAXIM of the first length bytes, the same check the A0 senders append. */
    public static byte crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x01) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return (byte) crc;
    }

    private static int u16(byte[] f, int at) {
        return ((f[at] & 0xFF) << 8) | (f[at + 1] & 0xFF);
    }
}
