/*
 * Decodes images from bytes or a file at a reduced size, shrinks bitmaps to a target width, and
 * writes bitmaps to storage as JPEG. Both decoders make two passes over the same Options: they
 * read the bounds, ask SampleSizeUtils for a sample size that keeps the pixel count near one
 * screen, then decode. Failures come back as null, not as errors.
 */
package com.bridatec.album.hutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.happlication.HMyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 根据字节数据加载图片(防止OOM)
     */
    public static Bitmap decodeSampledBytes(byte[] data) {
        if (data != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and allocates no pixels, so the
            // sample size is chosen before any memory is spent.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // No height reference (-1) and a budget of one screen of pixels: a 4000x3000 image on
            // a 1080x1920 screen gives ceil(sqrt(12,000,000 / 2,073,600)) = 3, rounded up to 4, so
            // the result is 1000x750.
            options.inSampleSize = SampleSizeUtils.getInSampleSize(options, -1, AppUtils.getScreenWidth(HMyApplication.getInstance()) * AppUtils.getScreenHeight(HMyApplication.getInstance()));
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                // An out-of-memory error during the full decode is logged and ends as null, the
                // same result as null input.
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 根据文件路径加载图片(防止OOM)
     */
    public static Bitmap decodeSampledFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = SampleSizeUtils.getInSampleSize(options, -1, AppUtils.getScreenWidth(HMyApplication.getInstance()) * AppUtils.getScreenHeight(HMyApplication.getInstance()));
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
            try {
                return BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 按比例缩小图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
        if (bitmap == null) {
            return (bitmap);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // This only shrinks: a bitmap narrower than newWidth comes back as the same instance, and
        // a null bitmap comes back as null.
        if(width<newWidth){
            return bitmap;
        }

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Using the same factor on both axes keeps the aspect ratio: 2000x1500 with newWidth 1000
        // scales by 0.5 to 1000x750.
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return (bitmap);
    }

    /**
     * Bitmap 写文件
     *
     * @param bm       图片
     * @param quality  图片质量0~100，100是最好质量
     * @param fileName 文件名
     * @return 路径
     */
    public static String saveBitmap(Bitmap bm, int quality, String fileName) {
        if (bm == null) {
            // A null bitmap gives an empty string, while unmounted storage or an I/O failure gives
            // null, so callers must check for both.
            return "";
        }
        //判断当前系统中是否存在可用的外部存储设备
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        } else {
            String dir = AppConfig.imageDir;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The directory and file name are joined with no separator, so imageDir must end with
            // one. An existing file of that name is replaced, and the data is always JPEG whatever
            // extension the name has.
            File imageFile = new File(dir + fileName);
            FileOutputStream fos = null;
            try {
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
                fos = new FileOutputStream(dir + fileName);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                return dir + fileName;
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    // This return inside finally replaces the earlier one, so a failing flush or
                    // close yields null even after compress ran.
                    return null;
                }
            }
        }
    }

}
