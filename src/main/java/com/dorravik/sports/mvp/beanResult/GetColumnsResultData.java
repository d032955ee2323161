/*
 * Holds one category entry that Gson parses from the portal's column list. Its four fields are
 * exposed only through getters, and toString lists them all.
 */
package com.dorravik.sports.mvp.beanResult;

import java.io.Serializable;

/**
 * One category of the portal's column list (Gson). type is "channel" or "serial".
 */
public class GetColumnsResultData implements Serializable {

    private String category_id;
    private String title;
    private String type;
    /**
     * This is an int here, while CatagoryBean keeps sequence as a String; when the key is missing,
     * Gson leaves it at 0.
     */
    private int sequence;

    public String getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return "GetColumnsResultData{" +
                "category_id='" + category_id + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", sequence=" + sequence +
                '}';
    }
}
