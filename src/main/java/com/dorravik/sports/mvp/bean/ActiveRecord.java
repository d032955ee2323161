/*
 * Plain data holder for one activation record. Every field is a string with a getter and setter,
 * and AccountInfo keeps a list of these.
 */
package com.dorravik.sports.mvp.bean;

public class ActiveRecord {

    private String id;
    private String account_id;
    private String active_code;
    /**
     * Kept as raw text, and no format is checked when it is set.
     */
    private String source_ip;
    private String active_date;
    private String code_id;
    /**
     * Stored as a string, so turning it into a number, and handling a non-numeric value, is left
     * to whoever reads it.
     */
    private String active_days;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getActive_code() {
        return active_code;
    }

    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }

    public String getSource_ip() {
        return source_ip;
    }

    public void setSource_ip(String source_ip) {
        this.source_ip = source_ip;
    }

    public String getActive_date() {
        return active_date;
    }

    public void setActive_date(String active_date) {
        this.active_date = active_date;
    }

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getActive_days() {
        return active_days;
    }

    public void setActive_days(String active_days) {
        this.active_days = active_days;
    }


}
