/*
 * Starts the camera, gallery-pick and crop activities for an avatar, and each result comes back to
 * the given Activity's onActivityResult under its request code. The camera path stores the output
 * file in a static field, and the caller reads it back with getmCurrentPhotoFile after
 * REQUEST_CAMERA returns; a second capture before then replaces it. getNoCropPath turns a gallery
 * result into a file path, and cropImage can crop either source into a file the caller chooses.
 */
package com.pelnevex.kdzj4android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelnevex.kdzj4android.KdzjConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择图片：拍照(168)、相册(169)、裁剪(6709)，结果回到传入的 Activity
 */
public class SelectPicsUtil {

    /** 拍照的请求码 */
    public static final int REQUEST_CAMERA = 168;
    /** 相册的请求码 */
    public static final int REQUEST_ALBUM = 169;
    /** 裁剪的请求码 */
    public static final int REQUEST_CROP = 6709;

    /** 最近一次拍照保存的文件 */
    private static File mCurrentPhotoFile;

    /** 以当前时间命名的图片文件名 */
    public static String getPhotoFileName() {
        // Names have one-second resolution, following the pattern IMG_yyyyMMdd_HHmmss.jpg.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * Returns the file set by the last doTakePhoto, or null before any capture. The value is
     * process-wide static state, not kept per Activity.
     */
    public static File getmCurrentPhotoFile() {
        return mCurrentPhotoFile;
    }

    /** 选择拍照或从相册选取 */
    public static void doPickPhotoDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item index: 0 starts the camera, and any other value
                        // opens the album.
                        if (which == 0) {
                            doTakePhoto(activity);
                        } else {
                            doPickFromAlbum(activity);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 拍照，照片存到相册目录 */
    private static void doTakePhoto(Activity activity) {
        File dir;
        // Without mounted external storage, the photo goes to the image cache directory from
        // KdzjConfig instead of the DCIM Camera folder.
        if (Utils.sdCardIsExists()) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        } else {
            dir = new File(KdzjConfig.getInstance().getImgCacheDir());
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is recorded before launching so its path is still known when the result
        // returns. EXTRA_OUTPUT asks the camera to write the full image there rather than return a
        // thumbnail.
        mCurrentPhotoFile = new File(dir, getPhotoFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** 从相册选取 */
    private static void doPickFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limiting the pick to the external images collection with an image MIME type yields a
        // content Uri, which getNoCropPath resolves through MediaStore.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** 通知媒体库扫描新文件 */
    public static void notifyMediaScanFile(Context context, String path) {
        // The scan broadcast asks the media store to index a file written directly to storage,
        // such as a new camera photo.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /** 裁剪图片为 width x height，存到 output */
    public static void cropImage(Activity activity, Uri source, File output, int width, int height) {
        // outputX and outputY fix the pixel size, and aspectX and aspectY set to the same values
        // lock the ratio; for example, 300 x 300 gives a square. Setting return-data to false
        // keeps the bitmap out of the result Intent and writes it to output instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            // When no activity handles the crop action, startActivityForResult throws; the user
            // gets a toast and no REQUEST_CROP result is delivered.
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // 不是所有系统都带裁剪界面
            ToastUtil.showLongMessage("无法裁剪图片");
        }
    }

    /** 相册返回的图片的文件路径，取不到时为 null */
    public static String getNoCropPath(Activity activity, Intent data) {
        // A null Intent or a missing data Uri yields null. A file Uri returns its path directly,
        // with no query.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // A content Uri is resolved through the MediaStore DATA column. An empty cursor leaves
            // path null, and a missing column throws, which the catch logs before returning null.
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogUtil.d("SelectPicsUtil", "取不到图片路径:" + e.getMessage());
        } finally {
            // Closing in finally releases the cursor even when the query or the column lookup
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
