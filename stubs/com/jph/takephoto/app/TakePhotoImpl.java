// Stand-in for TakePhoto 2.x com.jph.takephoto.app.TakePhotoImpl: camera intent, result and JPEG compression.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoImpl implements TakePhoto {
    /** Request code of the camera intent. */
    public static final int RC_PICK_PICTURE_FROM_CAPTURE = 1003;
    private static final String KEY_OUTPUT_URI = "takephoto_outPutUri";
    private static final String KEY_COMPRESS_ENABLED = "takephoto_compressEnabled";
    private static final String KEY_MAX_SIZE = "takephoto_maxSize";
    private static final String KEY_MAX_PIXEL = "takephoto_maxPixel";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CompressConfig compressConfig;
    private boolean compressEnabled;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
            compressEnabled = savedInstanceState.getBoolean(KEY_COMPRESS_ENABLED);
            if (savedInstanceState.containsKey(KEY_MAX_SIZE)) {
                compressConfig = new CompressConfig.Builder()
                        .setMaxSize(savedInstanceState.getInt(KEY_MAX_SIZE))
                        .setMaxPixel(savedInstanceState.getInt(KEY_MAX_PIXEL))
                        .create();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT_URI, outPutUri);
        outState.putBoolean(KEY_COMPRESS_ENABLED, compressEnabled);
        if (compressConfig != null) {
            outState.putInt(KEY_MAX_SIZE, compressConfig.getMaxSize());
            outState.putInt(KEY_MAX_PIXEL, compressConfig.getMaxPixel());
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean enable) {
        this.compressConfig = config;
        this.compressEnabled = enable;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // The camera app may write to the output; giving the ClipData here also keeps the platform
        // from converting the file: Uri through MediaStore on the way out.
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, RC_PICK_PICTURE_FROM_CAPTURE);
        } catch (ActivityNotFoundException e) {
            listener.takeFail("没有找到相机应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE_FROM_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (outPutUri == null || outPutUri.getPath() == null) {
            listener.takeFail("没有照片路径");
            return;
        }
        File file = new File(outPutUri.getPath());
        if (!file.isFile() || file.length() == 0) {
            listener.takeFail("照片不存在: " + file.getPath());
            return;
        }
        if (compressEnabled && compressConfig != null) {
            try {
                compress(file, compressConfig);
            } catch (IOException e) {
                listener.takeFail("照片压缩失败: " + e.getMessage());
                return;
            }
        }
        listener.takeSuccess(file.getPath());
    }

    /**
     * Scales the longer side down to maxPixel, then re-encodes as JPEG with falling quality until
     * the bytes fit maxSize (or the lowest quality is reached), and overwrites the file. A file
     * already within both limits is left as it is.
     */
    private static void compress(File file, CompressConfig config) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("not an image: " + file.getPath());
        }
        int maxPixel = config.getMaxPixel();
        int longer = Math.max(width, height);
        boolean tooLarge = maxPixel > 0 && longer > maxPixel;
        if (!tooLarge && file.length() <= config.getMaxSize()) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (maxPixel > 0 && longer / (sample * 2) >= maxPixel) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + file.getPath());
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int bLonger = Math.max(bw, bh);
        if (maxPixel > 0 && bLonger > maxPixel) {
            float scale = (float) maxPixel / bLonger;
            int nw = Math.max(1, Math.round(bw * scale));
            int nh = Math.max(1, Math.round(bh * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
    }
}
