/*
 * Uploads pictures picked from the system's content picker, each one separately. selectImages
 * opens the picker; onActivityResult collects the picked URIs, either several from ClipData or one
 * from getData. It keeps only as many as the nine-picture limit leaves room for beside the
 * adapter's current rows, copies each to a cache file and uploads it with
 * CommonRemoteFunction.upLoadPic2. Each upload's result goes to upLoadSuccess on its own.
 */
package com.cf.driverstudent.ui.template;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cf.driverstudent.adapter.PublishPhotoGridAdapter;
import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen that publishes up to nine pictures: selectImages() opens the system's picker, and each
 * picked picture is uploaded and handed to upLoadSuccess as "picpath&showpath".
 */
public abstract class BaseMultiImageUploadActivity extends BaseActivity {
    /**
     * Ties onActivityResult to the picker started by selectImages.
     */
    private static final int REQUEST_IMAGES = 301;
    protected static final int MAX_IMAGES = 9;
    protected PublishPhotoGridAdapter adapter;

    public BaseMultiImageUploadActivity(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Starts empty; onActivityResult only reads its size to limit new picks.
        adapter = new PublishPhotoGridAdapter(new ArrayList<String>(), this);
    }

    protected abstract void upLoadSuccess(String result);

    protected void selectImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Lets pickers that support it return several pictures as ClipData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and a missing result are ignored.
        if (requestCode != REQUEST_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Only as many as the grid still has room for.
        int room = MAX_IMAGES - adapter.getData().size();
        // With 7 pictures already held, room is 2, so of 5 picks only the first two are uploaded;
        // a room of 0 or less uploads nothing.
        for (int i = 0; i < uris.size() && i < room; i++) {
            try {
                // Each picture gets its own upload and callback, so upLoadSuccess runs once for
                // each picture that succeeds.
                CommonRemoteFunction.upLoadPic2(copyToCache(uris.get(i), i), this, new CommonRemoteFunction.CallBack() {
                    @Override
                    public void successBackWithString(String result) {
                        upLoadSuccess(result);
                    }
                }, "上传中");
            } catch (IOException e) {
                // A failed copy skips only that picture; the loop goes on with the rest.
                ToastUtil.showToast("图片读取失败");
            }
        }
    }

    /**
     * The picker hands content URIs; the upload needs a file.
     */
    private String copyToCache(Uri uri, int index) throws IOException {
        // The index keeps names apart when several copies are made in the same millisecond.
        File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
