/*
 * Points record filled by Gson. Title, points and time are all strings and are shown as text by
 * ExchangeAdapter.
 */
package com.vellatra.card.model;

/**
 * 积分记录
 */
public class IntegralInfo {
    private String title;
    private String integral;
    private String addTime;

    public String getTitle() {
        return title;
    }

    public String getIntegral() {
        return integral;
    }

    public String getAddTime() {
        return addTime;
    }
}
