/*
 * Lets the user keep up to five photos, taking new ones with the camera and deleting existing
 * ones, and hands the resulting file paths back to the caller. launch starts the screen for a
 * result with the current paths, and init turns them into bitmaps followed by an "add" tile.
 * takeSuccess inserts each new photo just before that tile, and save returns the path list with
 * result code 100, whether through the confirm button or back. pathlist and bitmapList share
 * indexes for the photos; bitmapList has one extra trailing entry for the tile.
 */
package com.selderix.yundainside.activity.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.adapter.TakephotoAdapter;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.Files;
import com.wp.tool.AndroidCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_takephoto)
public class PhotoCameraActivity extends TakePhotoActivity implements View.OnClickListener {
    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.btnConfirm)
    private Button btnConfirm;

    private String path;
    private File file;

    /**
     * Photo file paths in display order; index i here is the same photo as index i in bitmapList,
     * which also ends with the add tile.
     */
    private ArrayList<String> pathlist;

    private List<Bitmap> bitmapList;
    private TakephotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // A recreated screen starts from the list it saved, so photos taken here are kept.
        if (savedInstanceState != null) {
            getIntent().putStringArrayListExtra("imagepath", savedInstanceState.getStringArrayList("imagepath"));
        }
        init();
    }

    /**
     * Set when the camera is requested and cleared in onResume, so repeated taps on the add tile
     * start the camera only once until the screen comes back to the front.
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
        outState.putStringArrayList("imagepath", pathlist);
    }

    public void init() {
        path = Files.problemPhotoFile;

        // The photo directory is created if absent; mkdir creates only the last directory level.
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        bitmapList = new ArrayList<>();

        // Paths whose file no longer exists are dropped below. A missing extra becomes an empty list.
        pathlist = getIntent().getStringArrayListExtra("imagepath");
        if (pathlist == null) {
            pathlist = new ArrayList<>();
        }


        Bitmap bp;
        File file2;
        // Iterating a copy lets missing paths be removed from pathlist without a
        // ConcurrentModificationException, and keeps pathlist aligned with the bitmaps actually
        // added.
        for (String path1 : new ArrayList<>(pathlist)) {
            file2 = new File(path1);
            if (file2.exists()) {
                bp = BitmapFactory.decodeFile(file2.getAbsolutePath());
                bitmapList.add(bp);
            } else {
                pathlist.remove(path1);
            }
        }

        // The add tile goes last, so the click handler treats position size-1 as "take a photo"
        // and any lower position as an existing photo.
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add);
        bitmapList.add(bitmap1);
        adapter = new TakephotoAdapter(bitmapList, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == bitmapList.size() - 1) {
                    // With five photos the list holds 6 entries including the tile, so a sixth
                    // photo is refused.
                    if (bitmapList.size() >= 6) {
                        AndroidCommonUtil.showMessage("最多5张图片", PhotoCameraActivity.this);
                    } else {
                        // The current time in milliseconds names the file, so each capture gets a
                        // new file in the photo directory.
                        String fileName = System.currentTimeMillis() + ".jpg";
                        takeCamera(fileName);
                    }
                } else {
                    CommonDialog.getDefault(PhotoCameraActivity.this, "确认删除图片", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                try {
                                    // Because the tile is always last, a photo's list position is
                                    // also its index in pathlist; the file is deleted from disk
                                    // before both lists drop the entry.
                                    new File(pathlist.get(position)).delete();
                                    pathlist.remove(position);
                                    bitmapList.remove(position);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @OnClick(R.id.btnConfirm)
    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            save();
        }
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        pathlist.add(imagePath);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        // Inserting at size-1 places the photo before the add tile, keeping the tile last and the
        // indexes aligned with pathlist.
        bitmapList.add(bitmapList.size() - 1, bitmap);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void takeFail(String msg) {
        super.takeFail(msg);
    }

    public void takeCamera(String fileName) {
        if (isClick) {
            return;
        }
        isClick = true;
        // The camera writes its result into the photo directory prepared in init.
        Uri imageUri = Uri.fromFile(new File(path, fileName));

        TakePhoto takePhoto = getTakePhoto();

        // Compression is limited to 50*1024 = 51200 bytes and 1200 pixels.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(1200)
                .create();
        takePhoto.onEnableCompress(config, true);
        takePhoto.onPickFromCapture(imageUri);
    }

    public void save() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("list", pathlist);
        // The caller receives the kept paths under "list" with result code 100, matching request
        // code 100 used by launch.
        setResult(100, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns the list too, so the caller always gets photos taken or deleted here.
        save();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    public static void launch(Activity context, ArrayList<String> imagepath) {
        Intent intent = new Intent(context, PhotoCameraActivity.class);
        intent.putStringArrayListExtra("imagepath", imagepath);
        context.startActivityForResult(intent, 100);
    }
}
