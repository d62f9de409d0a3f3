/*
 * Promotion entry filled by Gson, holding a title, a picture URL and urlStr, all as strings.
 */
package com.vellatra.card.model;

/**
 * 优惠活动
 */
public class MyFavorable {
    private String title;
    private String pic;
    private String urlStr;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
