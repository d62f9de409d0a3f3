/*
 * Shows the avatar bitmap handed in by the caller in a zoomable view, and offers a popup menu to
 * take a photo, pick one from the gallery, or save the current image to the gallery. Both the
 * camera path and the gallery path end in beginCrop, which starts a square crop of at most 280 by
 * 280. handleCrop decodes the cropped file into the shared bitmap field and displays it. The
 * isUpdate flag is set when a capture or pick begins, and onFinish uses it to decide whether the
 * bitmap is returned to the caller under the "bitmap" extra. The camera is launched only after the
 * storage check and then the camera permission check both pass.
 */
package com.vellatra.card.ui.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.R;
import com.vellatra.card.utils.BitmapUtil;
import com.soundcloud.android.crop.Crop;
import com.vellatra.card.widget.photo.PhotoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人信息页面的 头像查看及更换页面
 */
public class DataImageActivity extends AppCompatActivity implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Set to true as soon as a capture or pick is started, even if the user later backs out of it,
     * so onFinish will still return the current bitmap.
     */
    private boolean isUpdate = false;

    private ImageView ivBack, ivMore;
    private TextView tvTitle;
    private PhotoView photoView;
    private PopupMenu popupMenu;
    /**
     * Starts as the bitmap from the launching intent and is replaced after each successful crop;
     * it is the image that is saved or returned.
     */
    private Bitmap bitmap;
    /**
     * Content Uri that the camera writes into. It is kept in a field because the result for
     * request code 100 reads it back, and the camera may return no data intent.
     */
    private Uri mOutPutFileUri;
    /**
     * Reused both for the camera launch and for the result intent built in onFinish.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_image);
        init();
    }

    /**
     * 初始化View以及相关数据
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivMore = (ImageView) findViewById(R.id.ivHeader_more);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        photoView = (PhotoView) findViewById(R.id.ivData_image);

        ivMore.setVisibility(View.VISIBLE);

        // getParcelableExtra yields null when the caller put no "bitmap" extra, and that null then
        // flows into the view and any later save.
        bitmap = getIntent().getParcelableExtra("bitmap");
        photoView.enable();
        photoView.getInfo();
        photoView.setImageBitmap(bitmap);

        tvTitle.setText(R.string.Avatar);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same exit path as the header back icon, so a result
        // is set either way.
        onFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                onFinish();
                break;
            case R.id.ivHeader_more:
                // A new popup is built on every tap and anchored to the tapped icon.
                popupMenu = new PopupMenu(this, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_data, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
        }
    }

    /**
     * 菜单item的点击事件
     *
     * @param item 被点击的item项
     * @return true 代表有效 false 代表无效
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onMenu(item);
        // Reports every item as handled, including ids that onMenu does not match.
        return true;
    }

    /**
     * 根据item的id判断点击项
     *
     * @param item 被点击的项
     */
    private void onMenu(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_capture:
                capture();
                break;
            case R.id.menu_pick:
                isUpdate = true;
                // Opens the gallery picker with Crop.REQUEST_PICK; the chosen Uri comes back
                // through onActivityResult.
                Crop.pickImage(this);
                break;
            case R.id.menu_save:

                // Saves whatever bitmap is currently shown, which is the cropped one if a crop has
                // completed.
                BitmapUtil.saveImageToGallery(this, bitmap);
                Toast.makeText(getApplicationContext(), "图片保存成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 判断相关权限是否打开
     */
    private void capture() {
        // The storage request is entered only when neither storage permission is granted; it uses
        // request code 1 and returns without opening the camera, so the user has to tap capture
        // again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the system says an explanation should be shown, the request waits for the user to
            // confirm in an indefinite snackbar.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(photoView, "上传头像需要获得存储卡权限", Snackbar.LENGTH_INDEFINITE).setAction(R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityCompat.requestPermissions(DataImageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    }
                }).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }

        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(photoView, "获得相机权限", Snackbar.LENGTH_INDEFINITE).setAction(R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(DataImageActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            // Set before launching so that a later exit reports the change.
            isUpdate = true;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Photos go into an Image folder under the external storage root, which is created if
            // missing.
            String fileName = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
            File file = new File(fileName);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name embeds the current milliseconds, giving yaqi followed by a millis
            // value and .jpg, so each capture gets a new file. The authority must match the
            // FileProvider declared for the app.
            mOutPutFileUri = FileProvider.getUriForFile(DataImageActivity.this, "com.vellatra.card.huankw2.provider",
                    new File(file, "yaqi" + System.currentTimeMillis() + ".jpg").getAbsoluteFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            // Request code 100 is matched in onActivityResult to start cropping the captured file.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry a data intent are dispatched by request code. A camera result with a
        // null intent is handled by the else branch below.
        if (data != null) {
            switch (requestCode) {
                // 裁剪返回
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                // 相册选图返回
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        // The Uri of the picked gallery image becomes the crop source.
                        beginCrop(data.getData());
                    }
                    break;
                case 100:
                    if (resultCode == RESULT_OK) {
                        beginCrop(mOutPutFileUri);
                    }
                    break;
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // Camera results without data still crop the file at the stored output Uri.
            beginCrop(mOutPutFileUri);
        }
    }

    /**
     * 开始裁剪
     *
     * @param source 要裁剪文件路径
     */
    private void beginCrop(Uri source) {
        // The crop output goes into the same folder under its own timestamped name.
        String fileName = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
        File file = new File(fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        File src = new File(file, "yaqi" + System.currentTimeMillis() + ".jpg");
        // Cropping is skipped if the folder still does not exist after mkdirs.
        if (file.exists()) {
            Uri destination = FileProvider.getUriForFile(DataImageActivity.this, "com.vellatra.card.huankw2.provider",
                    src.getAbsoluteFile());
            // asSquare together with withMaxSize(280, 280) gives a square result whose side is at
            // most 280 pixels.
            Crop.of(source, destination).asSquare().withMaxSize(280, 280).start(this);
        }
    }

    /**
     * 裁剪返回后要做的处理
     *
     * @param resultCode 获取返回状态码
     * @param result     通过Intent 获取数据
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Reads the destination Uri that beginCrop gave the cropper; try-with-resources closes
            // the stream. If opening the stream throws, bitmap keeps its previous value.
            try (InputStream in = getContentResolver().openInputStream(Crop.getOutput(result))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            photoView.setImageBitmap(bitmap);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出方法
     */
    private void onFinish() {
        // When no capture or pick was started, no result is set and the caller receives the
        // default canceled result.
        if (isUpdate) {
            intent = new Intent();
            intent.putExtra("bitmap", bitmap);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page name and session timing for analytics, paired with the end calls in onPause.
        MobclickAgent.onPageStart("更换头像");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更换头像");
        MobclickAgent.onPause(this);
    }
}
