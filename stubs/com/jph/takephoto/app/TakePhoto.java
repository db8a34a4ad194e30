// Stand-in for TakePhoto 2.x com.jph.takephoto.app.TakePhoto: take a photo with the camera app.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;

public interface TakePhoto {

    /** Starts the camera app; the photo is written to outPutUri (a file: Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** With enable, the photo is compressed to config's limits before it is reported. */
    void onEnableCompress(CompressConfig config, boolean enable);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(String imagePath);

        void takeFail(String msg);

        void takeCancel();
    }
}
