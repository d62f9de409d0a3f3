/*
 * Shows the stored user's profile (portrait, name, gender, birthday, region) and lets each part be
 * edited. init loads the cached user into the views and copies the editable values into fields.
 * Each row opens a dialog or picker, and each confirmed change updates the field and its text
 * before calling updateData. updateData posts the whole profile with an MD5 signature in one
 * request. A new portrait comes from the camera or gallery, passes through onActivityResult and
 * the crop step, or comes back from the viewer under request code 202, and ends in the bitmap
 * field that updateData encodes.
 */
package com.vellatra.card.ui.my;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.card.R;
import com.vellatra.card.db.UserInfo;
import com.vellatra.card.model.User;
import com.vellatra.card.okhttp.OkHttpUtils;
import com.vellatra.card.okhttp.callback.JSONCallBack;
import com.vellatra.card.ui.GestureActivity;
import com.vellatra.card.utils.BitmapUtil;
import com.vellatra.card.utils.LoadDialog;
import com.vellatra.card.utils.LogUtil;
import com.vellatra.card.utils.MD5;
import com.vellatra.card.utils.ToastUtil;
import com.vellatra.card.widget.city.CityPicker;
import com.soundcloud.android.crop.Crop;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends GestureActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlPortrait;
    private RelativeLayout rlName, rlSex;
    private RelativeLayout rlBirthday, rlAddress;
    private TextView tvName, tvSex, tvBirthday;
    private TextView tvAddress;
    private RoundedImageView ivPortrait;
    private LoadDialog dialog;
    private Intent intent;

    /**
     * 0 when the stored gender equals "男", otherwise 1; used as the preselected row in showSex and
     * updated on confirm.
     */
    private int sexIndex;
    /**
     * Working copies of the profile that updateData sends; mobile is only read from the stored
     * user and never edited here.
     */
    private String sex, mobile;
    private String province;
    private String city, birthday;
    private UserInfo userInfo;
    private User user;
    /**
     * Latest portrait chosen on this screen; null until the user crops or returns one, so viewing
     * and saving fall back to the remote picture URL.
     */
    private Bitmap bitmap;
    /**
     * Content Uri the camera writes into; set by doTakePhoto and read back for request code 100 in
     * onActivityResult.
     */
    private Uri mOutPutFileUri;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlPortrait = (RelativeLayout) findViewById(R.id.rlData_portrait);
        rlName = (RelativeLayout) findViewById(R.id.rlData_name);
        rlSex = (RelativeLayout) findViewById(R.id.rlData_sex);
        rlBirthday = (RelativeLayout) findViewById(R.id.rlData_birthday);
        rlAddress = (RelativeLayout) findViewById(R.id.rlData_address);
        tvName = (TextView) findViewById(R.id.tvData_name);
        tvSex = (TextView) findViewById(R.id.tvData_sex);
        tvBirthday = (TextView) findViewById(R.id.tvData_birthday);
        tvAddress = (TextView) findViewById(R.id.tvData_address);
        ivPortrait = (RoundedImageView) findViewById(R.id.ivData_portrait);

        // The views and the working fields are filled from one cached user, so the dialogs start
        // from the stored values rather than from the server.
        userInfo = new UserInfo(this);
        user = userInfo.getUser();
        tvAddress.setText(user.getProvince() + " " + user.getCity());
        tvName.setText(user.getName());
        ivPortrait.setImageBitmap(user.getPortrait());
        sex = user.getGender();
        tvSex.setText(sex);
        mobile = user.getMobile();
        // Any gender other than this exact literal, including an empty one, maps to index 1; a
        // null gender would throw here.
        if (sex.equals("男")) {
            sexIndex = 0;
        } else {
            sexIndex = 1;
        }
        city = user.getCity();
        province = user.getProvince();
        birthday = user.getBirth();
        tvBirthday.setText(birthday);


        tvTitle.setText(R.string.My);

        ivBack.setOnClickListener(this);
        rlPortrait.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlData_portrait:
                initData();
                break;
            case R.id.ivData_portrait:
                intent = new Intent(DataActivity.this, DataImageActivity.class);
                // With no local portrait, the remote picture is loaded first and the viewer only
                // starts inside onResourceReady, so it opens after the load completes and not at
                // all if the load never delivers a bitmap.
                if (bitmap == null) {
                    Glide.with(this)
                            .load(user.getPic())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // The bitmap goes through the Intent extras; the viewer
                                    // returns its result under 202, handled in onActivityResult.
                                    intent.putExtra("bitmap", resource);
                                    startActivityForResult(intent, 202);
                                }
                            });

                } else {
                    intent.putExtra("bitmap", bitmap);
                    startActivityForResult(intent, 202);
                }
                break;
            case R.id.rlData_name:
                showName();
                break;
            case R.id.rlData_sex:
                showSex();
                break;
            case R.id.rlData_birthday:
                showBirthday();
                break;
            case R.id.rlData_address:
                showAddress();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Storage access is requested only when both write and read are ungranted; the camera
        // check below runs only when at least one storage permission is held.
        if (ActivityCompat.checkSelfPermission(DataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(DataActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If either permission needs an explanation, an indefinite Snackbar is shown and the
            // request, code 1, is made only when its action is tapped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(DataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(DataActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(ivPortrait, "上传头像需要获得存储卡权限", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.Confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // 请求授权
                                    ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // 请求授权
                    ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(DataActivity.this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Camera permission uses request code 2; only when it is already granted does the
                // user reach the picture chooser.
                if (ActivityCompat.shouldShowRequestPermissionRationale(DataActivity.this, Manifest.permission.CAMERA)) {
                    Snackbar.make(ivPortrait, "获得相机权限", Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.Confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                }
            } else {
                showPortrait();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera often returns a null Intent when EXTRA_OUTPUT was supplied, so request 100 is
        // also handled in the else branch using the stored Uri instead of the result data.
        if (data != null) {
            switch (requestCode) {
                // Gallery pick: the chosen image's Uri is taken from the result and sent to
                // cropping.
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        beginCrop(data.getData());
                    }
                    break;
                case 100:
                    if (resultCode == RESULT_OK) {
                        beginCrop(mOutPutFileUri);
                    }
                    break;
                // Crop results are passed on whatever the result code, so handleCrop can tell
                // success, error and cancel apart.
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                case 202:
                    // The viewer's returned bitmap replaces the portrait and is uploaded at once,
                    // even if unchanged.
                    bitmap = data.getParcelableExtra("bitmap");
                    ivPortrait.setImageBitmap(bitmap);
                    updateData();
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == 100 && resultCode == RESULT_OK) {
                beginCrop(mOutPutFileUri);
            }
        }
    }

    private void beginCrop(Uri source) {
        // A new timestamped destination file is used for every crop, so earlier crops are never
        // overwritten.
        Uri destination = Uri.fromFile(saveFile());
        File file = new File(destination.getPath());
        // saveFile only tries to create the folder; if that failed, no crop starts and nothing is
        // shown to the user.
        if (file.getParentFile().exists()) {
            // Output is a square image at most 280 by 280 pixels, which keeps the Base64 avatar in
            // updateData small.
            Crop.of(source, destination).asSquare().withMaxSize(280, 280).start(this);
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The cropped file is decoded back into the bitmap field, so the same image is shown
            // and then encoded for upload.
            bitmap = BitmapUtil.getImage(Crop.getOutput(result).getPath());
            ivPortrait.setImageBitmap(bitmap);
            updateData();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(DataActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showPortrait() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.UploadPicture);
        // Item order fixes the indexes in the switch below: 0 camera, 1 album, 2 save the current
        // portrait.
        builder.setItems(new String[]{
                        getString(R.string.TakingPictures),
                        getString(R.string.PhotoAlbum),
                        getString(R.string.SavePicture)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                doTakePhoto();
                                break;
                            case 1:
                                Crop.pickImage(DataActivity.this);
                                break;
                            case 2:
                                // With no local portrait, the remote picture is fetched
                                // asynchronously and saved once ready; otherwise the in-memory
                                // bitmap is saved straight away.
                                if (bitmap==null) {
                                    Glide.with(DataActivity.this)
                                            .load(user.getPic())
                                            .asBitmap()
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    BitmapUtil.saveImageToGallery(DataActivity.this, resource);
                                                    Toast.makeText(getApplicationContext(), R.string.ImagesSavedSuccessfully, Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                }else{
                                    BitmapUtil.saveImageToGallery(DataActivity.this, bitmap);
                                    Toast.makeText(getApplicationContext(), R.string.ImagesSavedSuccessfully, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Ensures the image folder on external storage exists and returns a not-yet-created file named
     * with the current time in milliseconds, for example yaqi1700000000000.jpg.
     */
    private File saveFile() {
        String path = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
        File pic = new File(path);
        if (!pic.exists()) {
            pic.mkdirs();
        }
        path = path + "/yaqi" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);

        return file;
    }

    private void showSex() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Sex);
        // A one-element array holds the choice because the listeners can only capture final
        // locals; selecting a row just records it and only Confirm commits.
        final int[] index = new int[]{sexIndex};
        final String[] strings = new String[]{getString(R.string.Male), getString(R.string.Female)};
        builder.setSingleChoiceItems(strings, sexIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                index[0] = i;
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel or dismissal leaves sexIndex and sex unchanged, so the next opening
                // preselects the last confirmed choice.
                int j = index[0];
                tvSex.setText(strings[j]);
                sexIndex = j;
                // The stored gender becomes the localized label text, which is what updateData
                // sends and what init later compares.
                sex = strings[j];
                dialogInterface.dismiss();
                updateData();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void showName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.UpdateName);
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit, null, false);
        builder.setView(view);
        final EditText edit = (EditText) view.findViewById(R.id.vEdit);
        edit.setText(tvName.getText());
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Length is counted in characters; outside 2 to 20 a hint is shown and the entry
                // is dropped, since the button still closes the dialog.
                if (edit.length() < 2 || edit.length() > 20) {
                    ToastUtil.showInfo(getApplicationContext(), "请输入2 ~ 20 大小之间的中英文");
                } else {
                    tvName.setText(edit.getText());
                    updateData();
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void showBirthday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_date, null, false);
        builder.setView(view);
        final DatePicker date = (DatePicker) view.findViewById(R.id.datePicker);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // DatePicker months are zero-based, so March reads as 2 and becomes 3.
                int month = date.getMonth() + 1;
                int day = date.getDayOfMonth();
                // Produces a zero-padded date, for example 1990, month 3, day 7 gives 1990-03-07.
                birthday = date.getYear() + "-" + add0(month) + "-" + add0(day);
                tvBirthday.setText(birthday);
                updateData();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Pads single-digit numbers with a leading zero: 7 becomes "07", while 12 stays "12".
     */
    private String add0(int data) {
        String date = "" + data;
        if (data < 10) {
            date = "0" + data;
        }
        return date;
    }

    private void showAddress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SelectTheAddress);
        View view = LayoutInflater.from(this).inflate(R.layout.view_city, null, false);
        builder.setView(view);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.vCity);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The picker's selection is read as province at index 0 and city at index 1.
                ArrayList<String> data = cityPicker.getSelect();
                province = data.get(0);
                city = data.get(1);
                tvAddress.setText(data.get(0) + " " + data.get(1));
                updateData();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void updateData() {
        final String name = tvName.getText().toString();
        final String gender = sex;
        // An empty avatar is sent when no new portrait was chosen; otherwise the bitmap is encoded
        // as Base64.
        String avatar ="";
        if (bitmap!=null)
            avatar = BitmapUtil.imgToBase64(null, bitmap);
        // The digest covers the fields in this fixed order plus a constant suffix, and leaves out
        // the picture; changing the order or any value changes the signature.
        String sign = MD5.stringToMD5(birthday + city + gender + mobile + name + province + "SIGN_SALT_PLACEHOLDER");
        // LinkedHashMap keeps the parameters in insertion order when the request body is built.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("mobile", mobile);
        map.put("gender", gender);
        map.put("name", name);
        map.put("province", province);
        map.put("city", city);
        map.put("pic", avatar);
        map.put("birth", birthday);
        map.put("sign", sign);
        map.put("action", "ModifyInfo");

        // The screen already shows the new value before this request runs, and nothing here
        // restores the old value if it fails.
        OkHttpUtils.post()
                .url("http://service.example/api/GetInfo.aspx?")
                .params(map)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // One loading dialog is created lazily and reused by later updates from
                        // this screen.
                        if (dialog == null)
                            dialog = new LoadDialog();
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A ret of "1" counts as success and its message is only logged; any
                            // other value shows the server message to the user.
                            if (response.getString("ret").equals("1")) {
                                LogUtil.d(response.getString("msg"));
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void doTakePhoto() {
        try {
            // An empty MediaStore image row is inserted to get a content Uri the camera app can
            // write the full-size photo into.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mOutPutFileUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePhoto(100, mOutPutFileUri);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed insert or launch is shown as a long toast with the exception message.
            Toast.makeText(DataActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void takePhoto(int token, Uri fileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags allow the camera app to read and write the content Uri passed in
        // EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a Uri no output location is given, and the camera result comes back only in the
        // returned Intent.
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        startActivityForResult(intent, token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed to onPageStart must match the one passed to onPageEnd in onPause so
        // the analytics agent can pair them.
        MobclickAgent.onPageStart("个人信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人信息");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void doRight() {
    }

    @Override
    protected void doFinish() {
        finish();
    }


}
