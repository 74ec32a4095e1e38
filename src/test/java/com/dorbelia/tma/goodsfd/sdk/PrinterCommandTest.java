package com.dorbelia.tma.goodsfd.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorbelia.tma.AppTest;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class PrinterCommandTest extends AppTest {

    @Test
    public void textCutFeedAndQrCommandsFollowEscPos() throws Exception {
        // GS ! 0x11 = double width and height, ESC M 0 = font A, then the GBK text
        assertArrayEquals(new byte[]{0x1D, '!', 0x11, 0x1B, 'M', 0, 'A', 'B'},
                PrinterCommand.POS_Print_Text("AB", "GBK", 0, 1, 1, 0));
        // a single-byte charset selects its code page first (ESC t n)
        assertArrayEquals(new byte[]{0x1B, 't', 16, 0x1D, '!', 0, 0x1B, 'M', 1, 'A'},
                PrinterCommand.POS_Print_Text("A", "ISO-8859-1", 16, 0, 0, 1));
        assertNull(PrinterCommand.POS_Print_Text("AB", "GBK", 0, 8, 1, 0));
        assertArrayEquals(new byte[]{0x1D, 'V', 66, 1}, PrinterCommand.POS_Set_Cut(1));
        assertArrayEquals(new byte[]{0x1B, 'J', 30}, PrinterCommand.POS_Set_PrtAndFeedPaper(30));

        byte[] qr = PrinterCommand.getBarCommand("AB", 0, 3, 6);
        byte[] store = {0x1D, '(', 'k', 5, 0, 49, 80, 48, 'A', 'B'}; // pL pH = data length + 3
        assertArrayEquals(store, Arrays.copyOfRange(qr, 25, 35));
        assertArrayEquals(new byte[]{0x1D, '(', 'k', 3, 0, 49, 69, 51}, Arrays.copyOfRange(qr, 17, 25));
        char[] text = new char[300];
        Arrays.fill(text, '1');
        qr = PrinterCommand.getBarCommand(new String(text), 0, 0, 6);
        assertEquals(303 % 256, qr[28]);
        assertEquals(1, qr[29]);
        assertEquals(25 + 8 + 300 + 8, qr.length);
        assertNull(PrinterCommand.getBarCommand("AB", 0, 4, 6));
    }

    @Test
    public void bitmapBecomesRasterWithBlackDotsAsOnes() {
        Bitmap bmp = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(7, 0, Color.BLACK);
        bmp.setPixel(3, 1, Color.DKGRAY);
        // width 10 rounds down to 8 dots: GS v 0 m xL xH yL yH, one byte per row
        assertArrayEquals(new byte[]{0x1D, 'v', '0', 0, 1, 0, 2, 0, (byte) 0x81, 0x10},
                PrintPicture.POS_PrintBMP(bmp, 10, 0));
    }
}
