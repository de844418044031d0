/*
 * Packs four recorded stick positions and a set of switch flags into fixed byte frames: an 8-byte
 * short frame and a 20-byte long frame. Each frame is bounded by 0x66 and 0x99 tags and carries an
 * XOR check byte. toStickByte converts each slot's x/y pair into a clamped 0–255 value using a
 * gain from a four-entry curve table, and xorRange computes the check byte over a range. Slot
 * values, switch bits and curveSlot are read from HeaderState fields. setHeaderByte and
 * setSecondHeaderByte patch one byte of a built frame and recompute that layout's check byte.
 */
package unnamed;

public class DitherCurve extends HeaderState {

    /**
     * Static, so every instance shares it and each constructor call rewrites the same four gains;
     * index 2 is the full-scale gain of 1.0.
     */
    private final static float[] curveTable = new float[4];

    public DitherCurve() {
        // Math.max(3, 1) is always 3.
        headerMode = Math.max(3, 1);
        curveTable[0] = 0.3f;
        curveTable[1] = 0.6f;
        curveTable[2] = 1.0f;
        curveTable[3] = 0.25f;
    }

    /**
     * Slot is clamped into 0..3 first, so an out-of-range slot uses the nearest gain instead of
     * throwing.
     */
    public byte toStickByte(float x, float y, int slot, boolean isFullByteMode) {
        if (slot < 0)
            slot = 0;
        else if (slot > curveTable.length - 1)
            slot = curveTable.length - 1;

        double result;

        if (isFullByteMode) {
            // Full-byte mode centres x on 0.5: x=1.0, y=0.5, gain 1.0 gives 0.5*255+127.5 = 255,
            // while x=0.5, y=0.5 gives 127.5; y shifts the value by up to ±31.5.
            double val = (x - 0.5f) * (255 * curveTable[slot]) + 127.5f + (y - 0.5f) * 63;
            if (val < 0) {
                result = 0;
            } else if (val > 255) {
                result = 255;
            } else if (Math.abs(val - 127.5f) < 1) {
                result = 127.5f;
            } else {
                result = val;
            }
        } else {
            // Here x starts from 0, so x=0 with y=0.5 gives 0 and x=0.5 with gain 1.0 gives 127.5.
            double val = x * (255 * curveTable[slot]) + (y - 0.5f) * 63;

            if (val < 0) {
                result = 0;
            } else if (val > 255) {
                result = 255;
            } else if (Math.abs(val - 127.5f) < 1) {
                result = 127.5f;
            } else {
                result = val;
            }
        }

        // Math.round turns 127.5 into 128; the byte cast keeps the low 8 bits, so 128 is stored as
        // -128 and 255 as -1.
        return (byte) Math.round(result);
    }

    /**
     * Returns 0 for a null array, a non-positive size, or a range not inside 0..totalSpaceSize-1;
     * endIndex is inclusive, so 1..5 XORs five bytes.
     */
    public byte xorRange(byte[] headerBytes, int totalSpaceSize, int startIndex, int endIndex) {
        if (headerBytes == null || totalSpaceSize <= 0 ||
                startIndex < 0 || startIndex >= totalSpaceSize ||
                endIndex < startIndex || endIndex >= totalSpaceSize)

            return 0;

        byte result = 0;

        for (int i = startIndex; i <= endIndex; i++)
            result = (byte) (result ^ headerBytes[i]);

        return result;
    }

    //region 头部数据操作--------

    /**
     * 构建短头部数据
     * headerBytes[0]是固定标记0x66
     * headerBytes[1]是Slot0对应的值
     * headerBytes[2]是Slot1对应的值
     * headerBytes[3]是Slot2对应的值
     * headerBytes[4]是Slot3对应的值
     * headerBytes[5]是一些Switch标记
     * headerBytes[6]是XOR验证码，是从headerBytes[1]到headerBytes[5]的XOR值
     * headerBytes[7]是固定标记0x99
     */
    public byte[] buildShortHeader() {
        //创建头部字节数据空间并设置起始标识码
        byte[] headerBytes = new byte[8];
        headerBytes[0] = (byte) 0x66;//Start Tag
        headerBytes[7] = (byte) 0x99;//End Tag

        //根据已记录的值设置到字节数据中
        headerBytes[1] = toStickByte(slot0X, slot0Y, curveSlot, true);//Slot0
        headerBytes[2] = toStickByte(slot1X, slot1Y, curveSlot, true);//Slot1
        // Slot2 always uses curve index 2 (gain 1.0), and its mode follows slot2Centered, which is
        // also reported as bit 0x40 of the switch byte.
        headerBytes[3] = toStickByte(slot2X, slot2Y, 2, slot2Centered);//Slot2
        headerBytes[4] = toStickByte(slot3X, slot3Y, curveSlot, true);//Slot3
        //根据已记录的值设置到字节数据中

        //根据已记录的开关值设置到字节数据中
        byte sw0 = (byte) 0;
        // Each switchBitN sets bit N (0x01 << N) of byte 5, except bit 6, which is taken from
        // slot2Centered.
        if (switchBit0)
            sw0 = (byte) (sw0 | 0x01);
        if (switchBit1)
            sw0 = (byte) (sw0 | 0x02);
        if (switchBit2)
            sw0 = (byte) (sw0 | 0x04);
        if (switchBit3)
            sw0 = (byte) (sw0 | 0x08);
        if (switchBit4)
            sw0 = (byte) (sw0 | 0x10);
        if (switchBit5)
            sw0 = (byte) (sw0 | 0x20);
        if (slot2Centered)
            sw0 = (byte) (sw0 | 0x40);
        if (switchBit7)
            sw0 = (byte) (sw0 | 0x80);

        // The check byte is computed after all of bytes 1..5 are set and covers neither tag, so
        // any later change to bytes 1..5 needs the XOR redone.
        headerBytes[5] = sw0;
        //根据已记录的开关值设置到字节数据中

        //计算XOR验证码并设置到字节数据中
        headerBytes[6] = xorRange(headerBytes, headerBytes.length, 1, 5);

        return headerBytes;
    }

    /**
     * 构建长头部数据
     * headerBytes[0]是固定标记0x66
     * headerBytes[1]存放长度
     * headerBytes[2]是Slot0对应的值
     * headerBytes[3]是Slot1对应的值
     * headerBytes[4]是Slot2对应的值
     * headerBytes[5]是Slot3对应的值
     * headerBytes[6]是一些Switch标记
     * headerBytes[7]是一些Switch标记
     * headerBytes[8到17]预留，填0
     * headerBytes[18]是XOR验证码，是从headerBytes[2]到headerBytes[17]的XOR值
     * headerBytes[19]是固定标记0x99
     */
    public byte[] buildLongHeader() {
        //创建头部字节数据空间并设置起始标识码
        byte[] headerBytes = new byte[20];
        headerBytes[0] = (byte) 0x66;//Start Tag

        // The length byte holds the total frame size, 20, and is outside the XOR span.
        headerBytes[1] = (byte) 20;//Length
        //创建头部字节数据空间并设置起始标识码

        //根据已记录的值设置到字节数据中
        headerBytes[2] = toStickByte(slot0X, slot0Y, curveSlot, true);//Slot0
        headerBytes[3] = toStickByte(slot1X, slot1Y, curveSlot, true);//Slot1
        headerBytes[4] = toStickByte(slot2X, slot2Y, 2, slot2Centered);//Slot2
        headerBytes[5] = toStickByte(slot3X, slot3Y, curveSlot, true);//Slot3
        //根据已记录的值设置到字节数据中

        //根据已记录的开关值设置到字节数据中
        byte sw0 = (byte) 0;
        // The long frame packs switches differently from the short one: bits 0 and 1 share 0x01,
        // bit 7 moves to 0x04, and 0x02 and 0x08 carry bits 2 and 3.
        if (switchBit0 || switchBit1)
            sw0 = (byte) (sw0 | 0x01);
        if (switchBit2)
            sw0 = (byte) (sw0 | 0x02);
        if (switchBit7)
            sw0 = (byte) (sw0 | 0x04);
        if (switchBit3)
            sw0 = (byte) (sw0 | 0x08);

        headerBytes[6] = sw0;

        byte sw1 = (byte) 0;
        if (switchBit4)
            sw1 = (byte) (sw1 | 0x01);
        // The second switch byte holds bit 4 at 0x01, slot2Centered at 0x02, and the two long-only
        // flags at 0x04 and 0x80.
        if (slot2Centered)
            sw1 = (byte) (sw1 | 0x02);
        if (longSwitchBit2)
            sw1 = (byte) (sw1 | 0x04);
        if (longSwitchBit7)
            sw1 = (byte) (sw1 | 0x80);

        headerBytes[7] = sw1;
        //根据已记录的开关值设置到字节数据中

        //预留10个字节位置
        headerBytes[8] = (byte) 0;
        // A new byte array is already zero, so these stores only make the reserved span explicit.
        headerBytes[9] = (byte) 0;
        headerBytes[10] = (byte) 0;
        headerBytes[11] = (byte) 0;
        headerBytes[12] = (byte) 0;
        headerBytes[13] = (byte) 0;
        headerBytes[14] = (byte) 0;
        headerBytes[15] = (byte) 0;
        headerBytes[16] = (byte) 0;
        headerBytes[17] = (byte) 0;
        //预留10个字节位置

        //计算XOR验证码并设置到字节数据中
        headerBytes[18] = xorRange(headerBytes, headerBytes.length, 2, 17);

        headerBytes[19] = (byte) 0x99;//End Tag

        return headerBytes;
    }

    /**
     * Index 0 uses the short layout: it writes Slot0 at byte 1 and refreshes the XOR at byte 6.
     * Index 1 uses the long layout: it writes Slot0 at byte 2 and refreshes the XOR at byte 18, so
     * it needs a 20-byte array. Other indexes change nothing.
     */
    public void setHeaderByte(byte[] headerBytes, byte value, int index) {
        if (headerBytes == null)
            return;

        switch (index) {
            case 0: {
                headerBytes[1] = value;
                headerBytes[6] = xorRange(headerBytes, headerBytes.length, 1, 5);
            }
            break;
            case 1: {
                headerBytes[2] = value;

                headerBytes[18] = xorRange(headerBytes, headerBytes.length, 2, 17);
            }
            break;
        }
    }

    /**
     * Works like setHeaderByte but for Slot1: byte 2 in the short layout and byte 3 in the long
     * layout, each followed by that layout's XOR.
     */
    public void setSecondHeaderByte(byte[] headerBytes, byte value, int index) {
        if (headerBytes == null)
            return;

        switch (index) {
            case 0: {
                headerBytes[2] = value;
                headerBytes[6] = xorRange(headerBytes, headerBytes.length, 1, 5);
            }
            break;
            case 1: {
                headerBytes[3] = value;

                headerBytes[18] = xorRange(headerBytes, headerBytes.length, 2, 17);
            }
            break;
        }
    }

    //endregion


}
