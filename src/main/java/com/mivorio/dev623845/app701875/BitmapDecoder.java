package com.mivorio.dev623845.app701875;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding for ImageLoader: the largest width and height to decode to, and a decoder that
 * downsamples to fit them.
 */
final class BitmapDecoder {
    /**
     * Set directly by package code; hasMaxSize needs both limits above zero.
     */
    static int maxWidth;
    static int maxHeight;

    private BitmapDecoder() {
    }

    static boolean hasMaxSize() {
        return maxWidth > 0 && maxHeight > 0;
    }

    static int getMaxWidth() {
        return maxWidth;
    }

    static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Decodes the stream, halving its size until it fits maxWidth by maxHeight (0: no limit).
     */
    static Bitmap decode(InputStream stream, int maxWidth, int maxHeight) throws IOException {
        // The whole stream is read into memory because it is decoded twice, first for bounds and
        // then for pixels.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Doubles the sample size while either side still exceeds a limit above zero. For example,
        // 640 wide with a limit of 470 gives 640 > 470, so the size becomes 2, and 320 fits.
        while ((maxWidth > 0 && options.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && options.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
