package com.vellatra.card.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.vellatra.card.R;
import com.vellatra.card.ServerTestBase;
import com.vellatra.card.widget.city.CityPicker;
import com.vellatra.card.widget.photo.PhotoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataTest extends ServerTestBase {

    private DataActivity data;

    @Before
    public void open() {
        signIn("13800000000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data = Robolectric.setupActivity(DataActivity.class);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stored(String field) throws Exception {
        return call("/api/GetInfo.aspx", "action=UserInfo&mobile=13800000000").getJSONObject("userInfo").getString(field);
    }

    private void waitStored(String field, String value) {
        waitFor(() -> {
            try {
                return stored(field).equals(value);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private void waitPicChanged(String oldPic) {
        waitFor(() -> {
            try {
                return !stored("pic").equals(oldPic);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void writePng(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks a photo from the album and crops it, as android-crop would, on the given screen. */
    private static void pickAndCrop(Activity activity, int color) throws Exception {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        writePng(new FileOutputStream(photo), Color.BLUE);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(activity, color);
    }

    private static void crop(Activity activity, int color) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(activity.getContentResolver().openOutputStream(output), color);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    @Test
    public void editsAreShownAndSaved() throws Exception {
        assertEquals("张三", ((TextView) data.findViewById(R.id.tvData_name)).getText().toString());
        data.findViewById(R.id.rlData_sex).performClick();
        dialog().getListView().performItemClick(null, 1, 1);
        confirm();
        assertEquals("女", ((TextView) data.findViewById(R.id.tvData_sex)).getText().toString());
        waitStored("gender", "女");
        data.findViewById(R.id.rlData_sex).performClick();
        confirm();
        assertEquals("女", ((TextView) data.findViewById(R.id.tvData_sex)).getText().toString());

        data.findViewById(R.id.rlData_birthday).performClick();
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(2000, 0, 2);
        confirm();
        assertEquals("2000-01-02", ((TextView) data.findViewById(R.id.tvData_birthday)).getText().toString());
        waitStored("birth", "2000-01-02");

        data.findViewById(R.id.rlData_address).performClick();
        ArrayList<String> place = ((CityPicker) dialog().findViewById(R.id.vCity)).getSelect();
        confirm();
        assertEquals(place.get(0) + " " + place.get(1), ((TextView) data.findViewById(R.id.tvData_address)).getText().toString());
        waitStored("city", place.get(1));

        String oldPic = stored("pic");
        data.findViewById(R.id.rlData_portrait).performClick();
        dialog().getListView().performItemClick(null, 1, 1);
        pickAndCrop(data, Color.RED);
        waitPicChanged(oldPic);
    }

    @Test
    public void aPhotoTakenGoesThroughTheCropToTheServer() throws Exception {
        String oldPic = stored("pic");
        data.findViewById(R.id.rlData_portrait).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(data).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(data.getContentResolver().openOutputStream(photo), Color.BLUE);
        shadowOf(data).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(data).peekNextStartedActivity().getData());
        crop(data, Color.RED);
        waitPicChanged(oldPic);
    }

    @Test
    public void flingToTheRightCloses() {
        long t = SystemClock.uptimeMillis();
        data.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        data.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
        data.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 200, 0));
        assertTrue(data.isFinishing());
    }

    @Test
    public void nameNeedsTwoToTwentyCharacters() throws Exception {
        for (String name : new String[]{"张", "一二三四五六七八九十一二三四五六七八九十一"}) {
            data.findViewById(R.id.rlData_name).performClick();
            ((EditText) dialog().findViewById(R.id.vEdit)).setText(name);
            confirm();
            assertEquals("请输入2 ~ 20 大小之间的中英文", ShadowToast.getTextOfLatestToast());
            assertEquals("张三", ((TextView) data.findViewById(R.id.tvData_name)).getText().toString());
        }
        data.findViewById(R.id.rlData_name).performClick();
        ((EditText) dialog().findViewById(R.id.vEdit)).setText("王小明");
        confirm();
        waitStored("name", "王小明");
    }

    @Test
    public void viewerHandsAChangedPortraitBack() throws Exception {
        data.findViewById(R.id.ivData_portrait).performClick();
        waitFor(() -> shadowOf(data).peekNextStartedActivity() != null);
        Intent view = shadowOf(data).getNextStartedActivity();
        DataImageActivity image = Robolectric.buildActivity(DataImageActivity.class, view).setup().get();
        assertFalse(((PhotoView) image.findViewById(R.id.ivData_image)).getInfo().isEmpty());

        image.onMenuItemClick(new RoboMenuItem(R.id.menu_save));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);

        image.onMenuItemClick(new RoboMenuItem(R.id.menu_pick));
        pickAndCrop(image, Color.GREEN);
        image.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());
        Bitmap portrait = shadowOf(image).getResultIntent().getParcelableExtra("bitmap");
        assertEquals(Color.GREEN, portrait.getPixel(30, 30));

        String oldPic = stored("pic");
        shadowOf(data).receiveResult(view, Activity.RESULT_OK, shadowOf(image).getResultIntent());
        waitPicChanged(oldPic);
    }
}
