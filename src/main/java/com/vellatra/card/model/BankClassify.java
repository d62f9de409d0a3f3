/*
 * Credit card entry filled by Gson, holding a name, a picture URL and urlStr, all as strings.
 */
package com.vellatra.card.model;

/**
 * 信用卡
 */
public class BankClassify {
    private String name;
    private String pic;
    private String urlStr;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
