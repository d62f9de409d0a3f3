/*
 * Static image helpers. getImage decodes a file scaled down by powers of two, saveImageToGallery
 * writes a JPEG into the public Pictures directory and asks the media scanner to index it, and
 * imgToBase64 JPEG-encodes a bitmap as single-line Base64. When imgToBase64 gets no bitmap, it
 * decodes one from the path first through getImage.
 */
package com.vellatra.card.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 按路径读取图片, 缩小到边长不超过 800
     */
    public static Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The loop doubles inSampleSize until the longer side divided by it is at most 800. A
        // 3000x2000 file goes 1→2→4, since 3000/4 = 750, and decodes near 750x500. For an
        // unreadable file the sizes stay -1, the loop never runs, and the second decode returns
        // null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 800) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 保存到相册 (Pictures 目录) 并通知媒体库
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked. If the directory is missing, opening the stream
        // fails and is handled by the catch below.
        dir.mkdirs();
        // Named by the current millisecond, so two saves in the same millisecond write to the same
        // file.
        File file = new File(dir, "card" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after a successful write, and lets gallery apps list the new file.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * 图片转 base64 (JPEG); bitmap 为空时读取 path
     */
    public static String imgToBase64(String path, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = getImage(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP yields one line with no line breaks, suitable as a single form value.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
