/*
 * Captures four photos for one bill (length, width, height and volume) into the
 * Files.caclbubbPhotoFile directory and returns their paths to the caller. Each capture button
 * sets tag to a slot from 0 to 3 before opening the camera. takeSuccess then stores the returned
 * path in imagePaths[tag] and shows it in the matching preview. Tapping a preview opens that photo
 * in an external viewer. Saving succeeds only when all four slots are filled, and returns the
 * paths comma-joined under "list" with result code 100. tag and imagePaths survive activity
 * recreation through the saved instance state.
 */
package com.selderix.yundainside.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.util.Files;
import com.wp.tool.AndroidCommonUtil;

import java.io.File;

@ContentView(R.layout.activity_cacl_bubb_take_picture)
public class CaclBubbTakePictureActivity extends TakePhotoActivity implements View.OnClickListener {


    @ViewInject(R.id.btnHeight)
    Button btnHeight;
    @ViewInject(R.id.btnWid)
    Button btnWid;
    @ViewInject(R.id.btnLeng)
    Button btnLeng;
    @ViewInject(R.id.iv_volum)
    ImageView ivVolum;
    @ViewInject(R.id.btnBack)
    Button btnBack;
    @ViewInject(R.id.btnSave)
    Button btnSave;
    @ViewInject(R.id.btnVolum)
    Button btnVolum;
    @ViewInject(R.id.iv_leng)
    ImageView ivLeng;
    @ViewInject(R.id.iv_width)
    ImageView ivWidth;
    @ViewInject(R.id.iv_height)
    ImageView ivHeight;
    private File file;
    /**
     * imageName is the file-name prefix shared by the four photos of this screen instance.
     */
    String path, bill, imageName;
    /**
     * Slot order is fixed: 0 length, 1 width, 2 height, 3 volume. The same order is used for the
     * previews, for the onClick indices and for the saved result string.
     */
    private String[] imagePaths;
    /**
     * tag is the slot the next successful capture fills, so it must be set before takeCamera is
     * called.
     */
    private int tag = 0;
    String leng;
    String width;
    String height;
    String volum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Appending "" turns a missing extra into the text "null", so the file prefix is never
        // built from a null reference.
        bill = getIntent().getStringExtra("bill") + "";
        path = Files.caclbubbPhotoFile;
        // For example, bill "123" with a current time of 5000 ms gives the prefix "123_5000", and
        // the length photo becomes "123_5000_length.jpg".
        imageName = bill + "_" + System.currentTimeMillis();
        imagePaths = new String[4];
        if (savedInstanceState != null) {
            tag = savedInstanceState.getInt("tag", 0);
            String[] saved = savedInstanceState.getStringArray("imagePaths");
            // Saved paths are restored only if the array still has four slots; otherwise the fresh
            // empty array is kept. The previews are then redrawn from any paths that were
            // restored.
            if (saved != null && saved.length == 4) {
                imagePaths = saved;
            }
            // Array order matches the imagePaths indices, so previews[i] shows imagePaths[i].
            ImageView[] previews = {ivLeng, ivWidth, ivHeight, ivVolum};
            for (int i = 0; i < previews.length; i++) {
                if (!TextUtils.isEmpty(imagePaths[i])) {
                    previews[i].setImageBitmap(BitmapFactory.decodeFile(imagePaths[i]));
                }
            }
        }
        // The photo directory is created if missing, before any capture tries to write into it.
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    @OnClick({R.id.btnBack, R.id.btnLeng, R.id.btnWid, R.id.btnHeight, R.id.btnVolum, R.id.btnSave, R.id.iv_leng, R.id.iv_width, R.id.iv_height, R.id.iv_volum})
    @Override
    public void onClick(View v) {
        // Each capture button first records its slot in tag and then its file name, so takeSuccess
        // knows which preview to fill.
        if (v == btnLeng) {
            tag = 0;
            leng = imageName + "_length.jpg";
            takeCamera(leng);
        } else if (v == btnWid) {
            tag = 1;
            width = imageName + "_width.jpg";
            takeCamera(width);
        } else if (v == btnHeight) {
            tag = 2;
            height = imageName + "_height.jpg";
            takeCamera(height);
        } else if (v == btnVolum) {
            tag = 3;
            volum = imageName + "_volum.jpg";
            takeCamera(volum);
        } else if (v == btnSave) {
            sava();
        } else if (v == btnBack) {
            finish();
        } else if (v == ivLeng) {
            seePicture(imagePaths[0]);
        } else if (v == ivWidth) {
            seePicture(imagePaths[1]);
        } else if (v == ivHeight) {
            seePicture(imagePaths[2]);
        } else if (v == ivVolum) {
            seePicture(imagePaths[3]);
        }
    }

    /**
     * isClick blocks a second camera launch while one is already starting. It is cleared in
     * onResume, which runs when this screen comes back to the foreground.
     */
    private boolean isClick = false;

    @Override
    protected void onResume() {
        super.onResume();
        isClick = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving tag keeps a capture in progress mapped to the right slot if the activity is
        // recreated while the camera is open.
        outState.putInt("tag", tag);
        outState.putStringArray("imagePaths", imagePaths);
    }

    /**
     * 拍摄成功调用
     */
    @Override
    public void takeSuccess(String s) {
        super.takeSuccess(s);
        Bitmap bitmap = BitmapFactory.decodeFile(s);
        // The path the library reports is stored, not the name requested in takeCamera. Retaking a
        // dimension replaces that slot's path.
        imagePaths[tag] = s;
        if (tag == 0) {
            ivLeng.setImageBitmap(bitmap);
        } else if (tag == 1) {
            ivWidth.setImageBitmap(bitmap);
        } else if (tag == 2) {
            ivHeight.setImageBitmap(bitmap);
        } else if (tag == 3) {
            ivVolum.setImageBitmap(bitmap);
        }
    }

    /**
     * 拍摄错误调用
     */
    @Override
    public void takeFail(String msg) {
        super.takeFail(msg);
    }

    /**
     * 取消拍摄调用
     */
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * @param path file name of the photo inside the photo directory
     */
    public void takeCamera(String path) {
        // Repeated taps before onResume are ignored, so only one capture request is sent.
        if (isClick) {
            return;
        }
        isClick = true;
        // Compression limits the photo to 200 * 1024 = 204800 bytes and 1200 pixels.
        int size = 200 * 1024;
        int pixel = 1200;
        //调用照相机
        Uri uri = Uri.fromFile(new File(this.path, path));
        TakePhoto takePhoto = getTakePhoto();

        CompressConfig config = new CompressConfig.Builder().setMaxSize(size).setMaxPixel(pixel).create();
        takePhoto.onEnableCompress(config, true);
        takePhoto.onPickFromCapture(uri);
    }

    /**
     * @描述: 查看图片
     */
    public void seePicture(String path) {
        // An empty slot is ignored, so tapping a preview before its photo is taken does nothing.
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            startActivity(intent);
        }
    }

    /**
     * 保存
     */
    public void sava() {
        String path0 = imagePaths[0];
        String path1 = imagePaths[1];
        String path2 = imagePaths[2];
        String path3 = imagePaths[3];
        // The result is returned only when all four slots hold a path; otherwise a message asks
        // for four photos and the screen stays open.
        if (!TextUtils.isEmpty(path0) && !TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2) && !TextUtils.isEmpty(path3)) { //四张都拍了才返回
            Intent i=new Intent();
            // Paths are joined in slot order, for example "len.jpg,wid.jpg,hei.jpg,vol.jpg", so
            // the caller can split on commas.
            i.putExtra("list",path0+","+path1+","+path2+","+path3);
            setResult(100,i);
            finish();
        } else {
            AndroidCommonUtil.showMessageVoice("请拍摄四张照片", this, false);
        }
    }

    public static void launch(Activity activity, String s) {
        Intent intent = new Intent(activity, CaclBubbTakePictureActivity.class);
        intent.putExtra("bill", s);
        // Started with request code 100; a successful save also returns result code 100.
        activity.startActivityForResult(intent, 100);
    }
}
