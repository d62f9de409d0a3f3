/*
 * User profile parsed by Gson from the login response's userInfo object. Every profile field,
 * including points, is kept as a String, and UserInfo writes the object back as JSON for later
 * sessions. Only the portrait bitmap is settable, and it lives outside the JSON.
 */
package com.vellatra.card.model;

import android.graphics.Bitmap;

public class User {
    private String id;
    private String mobile;
    private String name;
    private String gender;
    private String province;
    private String city;
    private String birth;
    private String pic;
    private String integral;
    /**
     * Because the field is transient, Gson neither writes nor reads it. UserInfo saves the bitmap
     * as a file and restores it through setPortrait.
     */
    private transient Bitmap portrait; //头像, 单独保存

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getBirth() {
        return birth;
    }

    public String getPic() {
        return pic;
    }

    public String getIntegral() {
        return integral;
    }

    public Bitmap getPortrait() {
        return portrait;
    }

    public void setPortrait(Bitmap portrait) {
        this.portrait = portrait;
    }
}
