/*
 * Gets a square user portrait and hands its file path back to the caller. startActivity opens this
 * screen for a result, with the source type and size as extras. initUI applies a 640 by 640
 * default and starts either the camera, which writes to a fixed capture file, or the gallery
 * picker. onActivityResult then passes the captured file or the picked Uri to the system crop
 * intent. When the crop returns, the capture file is deleted and the crop output path is sent back
 * with RESULT_OK. A cancelled step, missing picker data or an unknown type finishes the screen
 * without setting a result.
 */
package com.solraren.tibetandroid.frame.portrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.module.base.BaseActivity;

import java.io.File;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;

/**
 * 用户头像获取页
 */
@ContentView(R.layout.activity_third_login)
public class PortraitGetActivity extends BaseActivity {

    // 请求码 获取照片内容
    private final static int DEFAULT_REQUEST_ID_CAMERA = 1;
    private final static int DEFAULT_REQUEST_ID_ALBUM = 2;
    // 请求码 启动裁剪的 INTENT
    private final static int DEFAULT_REQUEST_ID_CROP = 3;

    /**
     * 本页面所需要传递的参数
     */
    private final static String INTENT_NAME_GET_PORTRAIT_TYPE = "type";
    /**
     * Values for the type extra; any other value, including 0 when the extra is absent, makes
     * initUI finish at once.
     */
    public static final int GET_PORTRAIT_FROM_CAMERA = 1;
    public static final int GET_PORTRAIT_FROM_ALBUM = 2;
    private final static String INTENT_NAME_PORTRAIT_WIDTH = "width";
    private final static String INTENT_NAME_PORTRAIT_HEIGHT = "height";
    public final static String INTENT_NAME__PORTRAIT_FILE_PATH = "filepath";

    /**
     * These extras are optional ints, so a missing one leaves the field at 0, which initUI treats
     * as not given.
     */
    @InjectExtra(value = INTENT_NAME_GET_PORTRAIT_TYPE, optional = true)
    private int mGetPortraitType;
    @InjectExtra(value = INTENT_NAME_PORTRAIT_HEIGHT, optional = true)
    private int mUserImageSizeHeight;
    @InjectExtra(value = INTENT_NAME_PORTRAIT_WIDTH, optional = true)
    private int mUserImageSizeWidth;

    /**
     * requestCode comes back to the caller; on RESULT_OK the cropped file path is under
     * INTENT_NAME__PORTRAIT_FILE_PATH.
     */
    public static void startActivity(Activity context, int requestCode, int type, int width, int height) {
        Intent intent = new Intent(context, PortraitGetActivity.class);
        intent.putExtra(INTENT_NAME_GET_PORTRAIT_TYPE, type);
        intent.putExtra(INTENT_NAME_PORTRAIT_WIDTH, width);
        intent.putExtra(INTENT_NAME_PORTRAIT_HEIGHT, height);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initUI(Bundle savedInstanceState) {
        // Called on the cache image folder that holds every file path used below, before any
        // intent is given a file there.
        FileUtil.getDirectory(HLConstants.CACHE_IMG);
        // 如果在初始化的时候没传，则默认是 640 * 640 大图，这里不提供小图
        if (mUserImageSizeWidth <= 0 || mUserImageSizeHeight <= 0) {
            mUserImageSizeWidth = 640;
            mUserImageSizeHeight = 640;
        }
        // The type is checked only here, so the screen goes through at most one capture-and-crop
        // round each time it is created.
        if (mGetPortraitType == GET_PORTRAIT_FROM_CAMERA) {
            doGetPicFromCamera();
        } else if (mGetPortraitType == GET_PORTRAIT_FROM_ALBUM) {
            doGetPicFromAlbum();
        } else {
            finish();
        }
    }

    /**
     * 设置头像图片的大小（裁剪用）
     */
    public void setImageSize(int width, int height) {
        mUserImageSizeWidth = width;
        mUserImageSizeHeight = height;
    }

    // 从相机获取图片
    private void doGetPicFromCamera() {
        // 摄像头 拍照 保存文件
        Uri uri = Uri.fromFile(new File(getUserPortraitCaptureFileName()));
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, DEFAULT_REQUEST_ID_CAMERA);
    }

    // 从相册获取图片
    private void doGetPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, DEFAULT_REQUEST_ID_ALBUM);
    }

    /**
     * 裁剪
     *
     * @param inUri 待裁剪图片的地址
     */
    private void doCropPortrait(Uri inUri) {
        // With a null Uri no crop intent is started and the screen stays open.
        if (inUri != null) {
            // The crop output always goes to portrait_o.jpg (isOrigin true), the same path
            // doCropPortraitIsGot returns.
            Uri outUri = Uri.fromFile(new File(getPortraitCacheFileName(true)));
            Intent intent = new Intent(
                    "com.android.camera.action.CROP");// 调用Android系统自带的一个图片剪裁页面
            intent.setDataAndType(inUri, "image/*");// 设置开启的data和Type
            intent.putExtra("crop", "true");// 开启裁剪
            intent.putExtra("aspectX", 1);// x:y=1:1
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", mUserImageSizeWidth);// 输出图片的尺寸
            intent.putExtra("outputY", mUserImageSizeHeight);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);// 输出路径
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            startActivityForResult(intent, DEFAULT_REQUEST_ID_CROP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including backing out of the camera, picker or crop, shows a failure
        // toast and finishes without setting a result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 从系统相机返回来
                case DEFAULT_REQUEST_ID_CAMERA:
                    doCropPortrait(Uri.fromFile(new File(
                            getUserPortraitCaptureFileName())));
                    break;
                // The picker reports the chosen image as the Intent's data Uri, so a null Intent
                // counts as a failure.
                case DEFAULT_REQUEST_ID_ALBUM:
                    if (data != null) {
                        doCropPortrait(data.getData());
                    } else {
                        CustomToast.toastShow(this, "获取失败 ");
                        finish();
                    }
                    break;
                case DEFAULT_REQUEST_ID_CROP:
                    doCropPortraitIsGot();
                    break;
                // An unexpected request code ends the screen without setting a result.
                default:
                    finish();
                    break;
            }
        } else {
            CustomToast.toastShow(this, "获取失败 ");
            finish();
        }
    }

    /**
     * 得到缓存文件路径
     *
     * @param isOrigin 决定是否是用的原生头像
     */
    private String getPortraitCacheFileName(boolean isOrigin) {
        // Both names sit in the cache image folder: true gives portrait_o.jpg and false gives
        // portrait_s.jpg.
        if (isOrigin) {
            return HLConstants.CACHE_IMG + "portrait_o.jpg";
        } else {
            return HLConstants.CACHE_IMG + "portrait_s.jpg";
        }
    }

    /**
     * 得到图片获取时候用的头像文件名
     */
    private String getUserPortraitCaptureFileName() {
        return HLConstants.CACHE_IMG + "portrait.jpg";
    }

    /**
     * Runs only after a successful crop. It removes the raw capture so the cropped file is the
     * only portrait file left, then returns that file's path to the caller.
     */
    private void doCropPortraitIsGot() {
        // 删除旧的采集到的头像
        FileUtil.deleteFile(getUserPortraitCaptureFileName());
        // 返回裁剪后的图片路径
        Intent closeIntent = new Intent();
        closeIntent.putExtra(INTENT_NAME__PORTRAIT_FILE_PATH, getPortraitCacheFileName(true));
        setResult(RESULT_OK, closeIntent);
        finish();
    }

}
