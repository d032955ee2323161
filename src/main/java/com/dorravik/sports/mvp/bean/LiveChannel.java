/*
 * Serializable data holder for one channel. GetChannelModel has Gson build a List of these
 * straight from the response body by matching JSON keys to these field names. Most fields are
 * strings; live_tvod and sequence are ints, and photos stays a raw Gson JsonElement. Every field
 * has a plain getter and setter with no checks.
 */
package com.dorravik.sports.mvp.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class LiveChannel implements Serializable{
    private String id;
    private String photo_uri;
    private String category_id;
    /**
     * The initializer keeps 0 when the JSON has no such key, because Gson builds the object
     * through its no-argument constructor and leaves unmatched fields at their constructed value.
     */
    private int live_tvod = 0;//0直播     1回看
    private String channel_id;
    private String media_code;
    private String media_type;
    /**
     * A string rather than an int, so leading zeros survive parsing, and any sorting by it is by
     * text unless the reader converts it.
     */
    private String channel_number;
    private String title;
    private String short_title;
    private String subtitle;
    private String description;
    private String country;
    private String language;
    private String screen_language;
    private String screen_definition;
    /**
     * A primitive int, so a missing key leaves 0. A non-numeric value makes Gson throw during
     * parsing, and GetChannelModel reports that through onError.
     */
    private int sequence;
    /**
     * Typed as an untyped JsonElement so the photos value is accepted whatever its JSON shape
     * (object, array or primitive). Readers must check which kind it is before using it, and it is
     * null when the key was absent.
     */
    private JsonElement photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto_uri() {
        return photo_uri;
    }

    public void setPhoto_uri(String photo_uri) {
        this.photo_uri = photo_uri;
    }

    public int getLive_tvod() {
        return live_tvod;
    }

    public void setLive_tvod(int live_tvod) {
        this.live_tvod = live_tvod;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getMedia_code() {
        return media_code;
    }

    public void setMedia_code(String media_code) {
        this.media_code = media_code;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getChannel_number() {
        return channel_number;
    }

    public void setChannel_number(String channel_number) {
        this.channel_number = channel_number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getScreen_language() {
        return screen_language;
    }

    public void setScreen_language(String screen_language) {
        this.screen_language = screen_language;
    }

    public String getScreen_definition() {
        return screen_definition;
    }

    public void setScreen_definition(String screen_definition) {
        this.screen_definition = screen_definition;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    /**
     * Returns the stored element itself, with no conversion.
     */
    public JsonElement getPhotos() {
        return photos;
    }

    public void setPhotos(JsonElement photos) {
        this.photos = photos;
    }
}
