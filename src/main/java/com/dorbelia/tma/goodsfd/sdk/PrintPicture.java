package com.dorbelia.tma.goodsfd.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image command (GS v 0).
 */
public class PrintPicture {

    /**
     * @param width print width in dots, rounded down to a multiple of 8; the height keeps the aspect ratio
     * @param mode  m of GS v 0 (0 normal, 1 double width, 2 double height, 3 both)
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int mode) {
        width = width / 8 * 8;
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        int bytesPerRow = width / 8;
        byte[] cmd = new byte[8 + bytesPerRow * height];
        cmd[0] = Command.GS;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[3] = (byte) mode;
        cmd[4] = (byte) (bytesPerRow % 256);
        cmd[5] = (byte) (bytesPerRow / 256);
        cmd[6] = (byte) (height % 256);
        cmd[7] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (gray < 128) { // 暗点打印为黑
                    cmd[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return cmd;
    }
}
