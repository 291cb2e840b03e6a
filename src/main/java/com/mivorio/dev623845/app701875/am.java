package com.mivorio.dev623845.app701875;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding for ImageLoader: the largest width (a) and height (b) to decode to, and a
 * decoder that downsamples to fit them.
 */
final class am {
    static int a;
    static int b;

    private am() {
    }

    static boolean c() {
        return a > 0 && b > 0;
    }

    static int a() {
        return a;
    }

    static int b() {
        return b;
    }

    /**
     * Decodes the stream, halving its size until it fits maxWidth by maxHeight (0: no limit).
     */
    static Bitmap a(InputStream stream, int maxWidth, int maxHeight) throws IOException {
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
        while ((maxWidth > 0 && options.outWidth / sampleSize > maxWidth)
                || (maxHeight > 0 && options.outHeight / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
