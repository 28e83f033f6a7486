package com.cf.driverstudent.ui.template;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cf.driverstudent.model.remote.CommonRemoteFunction;
import com.cf.driverstudent.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A screen that uploads one picture at a time: showDialog() offers the camera or the gallery, the
 * picture is centre-cropped to mCutWidth:mCutHeight, scaled to mCutWidth x mCutHeight pixels and
 * saved as a JPEG in the cache, and a subclass that implements HandlePicListener receives it
 * through getPic. Hooks: getUploadData() (runs first) and initUploadView().
 */
public abstract class BaseUpLoadActivity extends BaseActivity {
    private static final int REQUEST_CAMERA = 311;
    private static final int REQUEST_GALLERY = 312;
    private static final int DEFAULT_SIZE = 300;

    /**
     * Receives the prepared picture: the cropped bitmap, the path of its temporary JPEG file and
     * the picked picture's uri (for the camera, the uri of that file).
     */
    public interface HandlePicListener {
        void getPic(Bitmap bitmap, String path, Uri uri);
    }

    /**
     * Size of the prepared picture in pixels; square unless a subclass sets other values.
     */
    protected int mCutWidth = DEFAULT_SIZE, mCutHeight = DEFAULT_SIZE;

    public BaseUpLoadActivity(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void getData() {
        getUploadData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initUploadView();
    }

    public abstract void getUploadData();

    public abstract void initUploadView();

    /**
     * Lets the user take a photo or pick one from the gallery.
     */
    protected void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("上传图片")
                .setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        int requestCode;
                        if (which == 0) {
                            // Without EXTRA_OUTPUT the camera returns a small bitmap as the
                            // "data" extra.
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            requestCode = REQUEST_CAMERA;
                        } else {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            requestCode = REQUEST_GALLERY;
                        }
                        try {
                            startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showToast("没有可用的应用");
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        Bitmap picked = null;
        try {
            if (requestCode == REQUEST_GALLERY) {
                if (uri != null) {
                    picked = decode(uri);
                }
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                picked = (Bitmap) data.getExtras().get("data");
            }
        } catch (IOException e) {
            picked = null;
        }
        if (picked == null) {
            ToastUtil.showToast("图片读取失败");
            return;
        }
        Bitmap bitmap = centreCrop(picked, mCutWidth, mCutHeight);
        File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ToastUtil.showToast("图片保存失败");
            return;
        }
        if (requestCode == REQUEST_CAMERA && uri == null) {
            uri = Uri.fromFile(file);
        }
        if (this instanceof HandlePicListener) {
            ((HandlePicListener) this).getPic(bitmap, file.getPath(), uri);
        }
    }

    /**
     * Reads the picture, subsampled so that it is not decoded much larger than the cut size.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        int wanted = Math.max(mCutWidth, mCutHeight);
        while (options.outWidth / (options.inSampleSize * 2) >= wanted
                && options.outHeight / (options.inSampleSize * 2) >= wanted) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The largest centred part of src with the ratio width:height, scaled to width x height
     * pixels. For example a 300x200 picture cut to 100x100 keeps its middle 200x200.
     */
    public static Bitmap centreCrop(Bitmap src, int width, int height) {
        if (width <= 0 || height <= 0) {
            width = DEFAULT_SIZE;
            height = DEFAULT_SIZE;
        }
        int cropWidth = src.getWidth();
        int cropHeight = (int) ((long) cropWidth * height / width);
        if (cropHeight > src.getHeight()) {
            cropHeight = src.getHeight();
            cropWidth = (int) ((long) cropHeight * width / height);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        int left = (src.getWidth() - cropWidth) / 2;
        int top = (src.getHeight() - cropHeight) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // JPEG has no alpha: transparent parts become white, not black.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Uploads the picture at path; the callback receives the server's relative picpath. type is
     * 0 at every call site and picks this plain form.
     */
    protected void upLoadPic(String path, int type, CommonRemoteFunction.CallBack cb) {
        try {
            CommonRemoteFunction.upLoadPic(path, this, cb);
        } catch (FileNotFoundException e) {
            ToastUtil.showToast("图片不存在");
        }
    }

    /**
     * Removes a temporary picture file; a failure is ignored.
     */
    protected void deleteFile(File f) {
        if (f != null) {
            f.delete();
        }
    }
}
