package com.dorbelia.tma.goodsfd.sdk;

/**
 * ESC/POS command templates. The last byte is the parameter and is patched before sending.
 */
public class Command {

    public static final byte ESC = 0x1B;
    public static final byte FS = 0x1C;
    public static final byte GS = 0x1D;

    // ESC @ 初始化打印机
    public static byte[] ESC_Init = new byte[]{ESC, '@'};
    // LF 打印并换行
    public static byte[] LF = new byte[]{0x0A};
    // ESC J n 打印并走纸 n 点
    public static byte[] ESC_J = new byte[]{ESC, 'J', 0x00};
    // ESC a n 对齐方式 0左 1中 2右
    public static byte[] ESC_Align = new byte[]{ESC, 'a', 0x00};
    // ESC t n 选择字符代码页
    public static byte[] ESC_t = new byte[]{ESC, 't', 0x00};
    // ESC M n 选择字体
    public static byte[] ESC_M = new byte[]{ESC, 'M', 0x00};
    // GS ! n 字符大小 高4位宽度倍数 低4位高度倍数
    public static byte[] GS_ExclamationMark = new byte[]{GS, '!', 0x00};
    // FS ! n 汉字打印模式
    public static byte[] FS_ExclamationMark = new byte[]{FS, '!', 0x00};
    // GS V 66 n 走纸 n 点后切纸
    public static byte[] GS_V_m_n = new byte[]{GS, 'V', 'B', 0x00};
}
