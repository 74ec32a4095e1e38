package com.dorbelia.tma.goodsfd.sdk;

import java.nio.charset.Charset;

/**
 * Builds ESC/POS byte sequences for text, paper handling and QR codes.
 */
public class PrinterCommand {

    // 二维码数据的编码
    private static final String QR_CHARSET = "GBK";

    /**
     * Text with code page, character size and font. Null on a bad argument.
     */
    public static byte[] POS_Print_Text(String text, String charset, int codePage,
                                        int widthTimes, int heightTimes, int fontType) {
        if (text == null || text.length() == 0 || codePage < 0 || codePage > 255
                || widthTimes < 0 || widthTimes > 7 || heightTimes < 0 || heightTimes > 7) {
            return null;
        }
        Charset cs;
        try {
            cs = Charset.forName(charset);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] data = text.getBytes(cs);

        byte[] size = Command.GS_ExclamationMark.clone();
        size[2] = (byte) ((widthTimes << 4) | heightTimes);
        byte[] font = Command.ESC_M.clone();
        font[2] = (byte) fontType;

        // 多字节编码(GBK等)由打印机汉字模式处理，不选代码页
        if (cs.newEncoder().maxBytesPerChar() > 1) {
            return concat(size, font, data);
        }
        byte[] page = Command.ESC_t.clone();
        page[2] = (byte) codePage;
        return concat(page, size, font, data);
    }

    /** GS V 66 n: feed n dots, then cut. */
    public static byte[] POS_Set_Cut(int cut) {
        byte[] cmd = Command.GS_V_m_n.clone();
        cmd[3] = (byte) cut;
        return cmd;
    }

    /** ESC @ */
    public static byte[] POS_Set_PrtInit() {
        return Command.ESC_Init.clone();
    }

    /** ESC J n: print and feed n dots. */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        byte[] cmd = Command.ESC_J.clone();
        cmd[2] = (byte) feed;
        return cmd;
    }

    /**
     * QR code (GS ( k): model 2, module size, error level (0-3 = L,M,Q,H), store data, print.
     * version is not used; the printer picks the symbol size for the data.
     */
    public static byte[] getBarCommand(String text, int version, int errorLevel, int moduleSize) {
        if (text == null || text.length() == 0 || errorLevel < 0 || errorLevel > 3
                || moduleSize < 1 || moduleSize > 16) {
            return null;
        }
        byte[] data = text.getBytes(Charset.forName(QR_CHARSET));
        if (data.length > 7089) {
            return null;
        }
        int len = data.length + 3;
        byte[] model = new byte[]{Command.GS, '(', 'k', 4, 0, 49, 65, 50, 0};
        byte[] module = new byte[]{Command.GS, '(', 'k', 3, 0, 49, 67, (byte) moduleSize};
        byte[] level = new byte[]{Command.GS, '(', 'k', 3, 0, 49, 69, (byte) (48 + errorLevel)};
        byte[] store = new byte[]{Command.GS, '(', 'k', (byte) (len % 256), (byte) (len / 256), 49, 80, 48};
        byte[] print = new byte[]{Command.GS, '(', 'k', 3, 0, 49, 81, 48};
        return concat(model, module, level, store, data, print);
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, result, pos, p.length);
            pos += p.length;
        }
        return result;
    }
}
