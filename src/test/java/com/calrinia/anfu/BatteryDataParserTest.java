/*
 * Checks BatteryDataParser on hex frames: that wrong lengths, bad checksums and types without data
 * give null, and that each data type decodes its own fields, signed values included, while the
 * fields of the other types stay unset.
 */
package com.calrinia.anfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrinia.anfu.bean.BatteryData;
import com.calrinia.anfu.tool.ble.blesample.operation.BatteryDataParser;

import org.junit.Test;

import java.util.Arrays;

public class BatteryDataParserTest {
    /**
     * soc 0x64 is 100, heating status is 2, the minimum 0xEC read as a signed byte is -20, the
     * maximum 0x7F is 127, and the last byte, 01, is the CRC.
     */
    private static final String STATUS = "A1 03 64 02 EC 7F FF FF FF FF FF FF FF FF FF FF FF FF FF 01";

    @Test
    public void rejectsWrongLengthBadCrcAndFramesWithoutData() {
        // Cutting the last three characters drops the CRC and its space, leaving 19 fields;
        // appending FF below gives 21.
        assertNull(BatteryDataParser.parseHexData(STATUS.substring(0, STATUS.length() - 3)));
        assertNull(BatteryDataParser.parseHexData(STATUS + " FF"));
        // Same length, but the CRC byte is changed from 01 to 02, so the check fails.
        assertNull(BatteryDataParser.parseHexData(STATUS.substring(0, STATUS.length() - 2) + "02"));
        // The authentication reply and an unknown type (A4 is no frame any more) carry a good CRC but no data.
        assertNull(BatteryDataParser.parseHexData("C0 01 02 03 04 05 06 FF FF FF FF FF FF FF FF FF FF FF 00 51"));
        assertNull(BatteryDataParser.parseHexData("A4 03 0C D6 0C DD 0C D9 0C DC FF FF FF FF FF FF FF FF FF 12"));
    }

    @Test
    public void eachFrameTypeFillsOnlyItsFields() {
        BatteryData status = BatteryDataParser.parseHexData(STATUS);
        assertEquals(Integer.valueOf(100), status.getSoc());
        assertEquals(Integer.valueOf(2), status.getHeatingStatus());
        assertEquals(Integer.valueOf(-20), status.getTemperatureMin());
        assertEquals(Integer.valueOf(127), status.getTemperatureMax());
        assertNull(status.getCell0());
        // Unset float fields read as 0, while unset Integer fields read as null.
        assertEquals(0f, status.getTotalVoltage(), 0);

        // Lower case is accepted; 0x14A0 is 5280, so 52.8 V, and 0xFEBB as a signed 16-bit value
        // is -325, so -3.25 A.
        BatteryData electrical = BatteryDataParser.parseHexData("a2 03 14 a0 fe bb ff ff ff ff ff ff ff ff ff ff ff ff ff 03");
        assertEquals(52.8f, electrical.getTotalVoltage(), 0.001);
        assertEquals(-3.25f, electrical.getCurrent(), 0.001);
        assertNull(electrical.getSoc());

        // Cell values are unsigned: 0x0CDB is 3291, FF FF reads as 65535 and 00 00 as 0.
        BatteryData cells = BatteryDataParser.parseHexData("A3 03 0C DB 0C D8 FF FF 00 00 0C D6 0C DD 0C D9 0C DC FF 1C");
        assertEquals(Arrays.asList(3291, 3288, 65535, 0, 3286, 3293, 3289, 3292), Arrays.asList(cells.getCell0(),
                cells.getCell1(), cells.getCell2(), cells.getCell3(), cells.getCell4(), cells.getCell5(),
                cells.getCell6(), cells.getCell7()));
        assertNull(cells.getTemperatureMin());
    }
}
