/*
 * Bank entry filled by Gson from the server list, holding the id and display name used by the bank
 * list screen.
 */
package com.vellatra.card.model;

public class Bank {
    private String id;
    private String bankName;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }
}
