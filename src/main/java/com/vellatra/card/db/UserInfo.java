/*
 * Persists the logged-in user in two places. The fields go as Gson JSON under key "user" in the
 * private "user" preferences, and the portrait bitmap goes to portrait.png in the app's files
 * directory. saveData writes both, getUser rebuilds the object and reattaches the image, and
 * hasData is the login test MyApp uses.
 */
package com.vellatra.card.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.vellatra.card.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地保存的登录用户及其头像
 */
public class UserInfo {

    private final SharedPreferences preferences;
    /**
     * The image is stored in a separate file because User marks portrait transient, so Gson leaves
     * it out of the JSON.
     */
    private final File portrait;

    public UserInfo(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        portrait = new File(context.getFilesDir(), "portrait.png");
    }

    public boolean hasData() {
        return preferences.contains("user");
    }

    public User getUser() {
        // When nothing is saved, the stored string is null and Gson returns null for it, so
        // callers get null.
        User user = new Gson().fromJson(preferences.getString("user", null), User.class);
        if (user != null && portrait.exists()) {
            user.setPortrait(BitmapFactory.decodeFile(portrait.getPath()));
        }
        return user;
    }

    public void saveData(User user) {
        preferences.edit().putString("user", new Gson().toJson(user)).apply();
        // Without a portrait, any earlier file is deleted so that a later getUser does not attach
        // a stale image.
        if (user.getPortrait() == null) {
            portrait.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            user.getPortrait().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the same behaviour as saveData and overwrites both the JSON and the portrait file.
     */
    public void updateData(User user) {
        saveData(user);
    }
}
