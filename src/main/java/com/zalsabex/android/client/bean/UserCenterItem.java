package com.zalsabex.android.client.bean;

/**
 * One row of the user centre list; id 0 is the avatar row.
 */
public class UserCenterItem {
    public int id;
    public String name;
    public String value;

    public UserCenterItem(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
