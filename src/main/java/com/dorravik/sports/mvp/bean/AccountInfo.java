/*
 * Plain data holder for one account, with its id, dates and day count kept as strings and its
 * activation history as a list of ActiveRecord entries. Each field has a getter and setter with no
 * checks or conversion.
 */
package com.dorravik.sports.mvp.bean;

import java.util.List;

public class AccountInfo {

    private String account_id;
    private String active_days;
    private String active_date_start;
    private String register_date;
    /**
     * Stays null until set, so callers must check it before iterating.
     */
    private List<ActiveRecord> active_record;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getActive_days() {
        return active_days;
    }

    public void setActive_days(String active_days) {
        this.active_days = active_days;
    }

    public String getActive_date_start() {
        return active_date_start;
    }

    public void setActive_date_start(String active_date_start) {
        this.active_date_start = active_date_start;
    }

    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<ActiveRecord> getActive_record() {
        return active_record;
    }

    public void setActive_record(List<ActiveRecord> active_record) {
        this.active_record = active_record;
    }


}
