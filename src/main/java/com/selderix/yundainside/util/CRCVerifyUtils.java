/*
 * Builds and parses the AA 55 frames exchanged with the Bluetooth ring scanner and dynamic scale.
 * ReqToBytes turns an order code and optional hex data into a frame through buildFrame, which
 * appends the CRC. Both parsers first call findFrame, which scans a raw buffer for the first frame
 * with a matching CRC. bytesToMap then returns the order and the data as ASCII text, while
 * bytesToMapDynamic decodes the scale's fixed big-endian fields.
 */
package com.selderix.yundainside.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

/**
 * 蓝牙设备(指环扫描器、动态秤)的帧格式与 CRC 校验。
 *
 * <pre>
 * 帧 = 帧头 AA 55 | 指令 1字节 | 数据长度 2字节(大端) | 数据 N字节 | CRC16 2字节(低字节在前)
 * CRC16 为 CRC-16/MODBUS(多项式 0xA001 反序，初值 0xFFFF)，校验范围为 指令、数据长度和数据。
 * </pre>
 *
 * 指令以两位十六进制文本表示，例如 "02"。
 * 指环扫描器上报条码的指令为 "02"，数据为条码的 ASCII 文本。
 * 动态秤测量结果的数据为 14 字节(大端)：长、宽、高(各 2 字节，cm)，体积(4 字节，cm³)，重量(4 字节，g)。
 */
public class CRCVerifyUtils {

    private static final int HEAD_1 = 0xAA;
    private static final int HEAD_2 = 0x55;
    /** 帧头 2 + 指令 1 + 长度 2 + CRC 2 */
    private static final int FRAME_OVERHEAD = 7;
    /** 动态秤测量数据的长度 */
    private static final int DYNAMIC_DATA_LENGTH = 14;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** 组不带数据的请求帧 */
    public static byte[] ReqToBytes(String order) {
        return buildFrame(order, new byte[0]);
    }

    /** 组请求帧，data 为十六进制文本，例如 "01" */
    public static byte[] ReqToBytes(String order, String data) {
        byte[] bytes = HexUtils.hexStringToBytes(data);
        // When hexStringToBytes gives null, the data part is empty and the frame is 7 bytes long.
        return buildFrame(order, bytes == null ? new byte[0] : bytes);
    }

    /**
     * 解析一帧。返回 "order"(两位大写十六进制文本)和 "datas"(数据的 ASCII 文本)；
     * 找不到完整的帧或 CRC 不符时返回 null。
     */
    public static HashMap<String, Object> bytesToMap(byte[] buffer) {
        byte[] frame = findFrame(buffer);
        if (frame == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("order", orderOf(frame));
        map.put("datas", new String(dataOf(frame), ASCII));
        return map;
    }

    /**
     * 解析动态秤的测量帧。返回 "order"、"length"、"width"、"height"、"volume"(整数文本)
     * 和 "weight"(千克，两位小数)；帧不完整、CRC 不符或数据长度不足时返回 null。
     */
    public static HashMap<String, String> bytesToMapDynamic(byte[] buffer) {
        byte[] frame = findFrame(buffer);
        if (frame == null) {
            return null;
        }
        byte[] data = dataOf(frame);
        if (data.length < DYNAMIC_DATA_LENGTH) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("order", orderOf(frame));
        map.put("length", String.valueOf(readInt(data, 0, 2)));
        map.put("width", String.valueOf(readInt(data, 2, 2)));
        map.put("height", String.valueOf(readInt(data, 4, 2)));
        map.put("volume", String.valueOf(readInt(data, 6, 4)));
        // Weight arrives in grams: 12340 is divided by 1000 and formatted as "12.34".
        map.put("weight", String.format(Locale.US, "%.2f", readInt(data, 10, 4) / 1000.0));
        return map;
    }

    /** CRC-16/MODBUS */
    private static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    // When the bit shifted out is 1, the reflected polynomial 0xA001 is folded in.
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] buildFrame(String order, byte[] data) {
        byte[] frame = new byte[FRAME_OVERHEAD + data.length];
        frame[0] = (byte) HEAD_1;
        frame[1] = (byte) HEAD_2;
        // The order text is parsed as hex, so "02" becomes byte 0x02; text that is not hex throws
        // NumberFormatException.
        frame[2] = (byte) Integer.parseInt(order.trim(), 16);
        frame[3] = (byte) ((data.length >> 8) & 0xFF);
        frame[4] = (byte) (data.length & 0xFF);
        System.arraycopy(data, 0, frame, 5, data.length);
        // The CRC covers the order byte, the two length bytes and the data, which is 3 + data
        // length bytes starting at index 2, and leaves out the AA 55 head.
        int crc = crc16(frame, 2, 3 + data.length);
        // The CRC is stored low byte first, so 0x1234 is written as 34 12.
        frame[5 + data.length] = (byte) (crc & 0xFF);
        frame[6 + data.length] = (byte) ((crc >> 8) & 0xFF);
        return frame;
    }

    /** 在 buffer 中找第一个完整且 CRC 正确的帧，返回从帧头开始的整帧 */
    private static byte[] findFrame(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        // Scanning stops once fewer than 7 bytes remain, since no smaller frame is possible.
        for (int start = 0; start + FRAME_OVERHEAD <= buffer.length; start++) {
            if ((buffer[start] & 0xFF) != HEAD_1 || (buffer[start + 1] & 0xFF) != HEAD_2) {
                continue;
            }
            // The big-endian length sits at start+3 and start+4; if the declared frame runs past
            // the buffer end, the scan moves on so a later AA 55 can still match.
            int dataLength = readInt(buffer, start + 3, 2);
            int frameLength = FRAME_OVERHEAD + dataLength;
            if (start + frameLength > buffer.length) {
                continue;
            }
            int crc = crc16(buffer, start + 2, 3 + dataLength);
            int low = buffer[start + 5 + dataLength] & 0xFF;
            int high = buffer[start + 6 + dataLength] & 0xFF;
            // On a CRC mismatch the scan also advances one byte, so AA 55 bytes that happen to
            // appear inside data are passed over.
            if (crc == ((high << 8) | low)) {
                byte[] frame = new byte[frameLength];
                System.arraycopy(buffer, start, frame, 0, frameLength);
                return frame;
            }
        }
        return null;
    }

    private static String orderOf(byte[] frame) {
        return String.format(Locale.US, "%02X", frame[2] & 0xFF);
    }

    private static byte[] dataOf(byte[] frame) {
        // The data length is the frame size minus the 7 overhead bytes.
        byte[] data = new byte[frame.length - FRAME_OVERHEAD];
        System.arraycopy(frame, 5, data, 0, data.length);
        return data;
    }

    /** 大端无符号整数 */
    private static int readInt(byte[] bytes, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            // Each byte is masked to 0..255 before shifting, so 01 2C reads as 300.
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
