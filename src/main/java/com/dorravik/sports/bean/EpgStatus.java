package com.dorravik.sports.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "EpgStatus")
public class EpgStatus implements Serializable {
    @Column(name = "id", isId = true)
    String id;
    @Column(name = "status")
    int status;
    @Column(name = "err_count")
    int err_count=0;
    @Column(name = "channel_id")
    String channel_id;
    @Column(name = "date")
    String date;
    /**
     * The Java field is_shift maps to column "shift", so database queries must use the column
     * name.
     */
    @Column(name = "shift")
    boolean is_shift;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public int getErr_count() {
        return err_count;
    }

    public void setErr_count(int err_count) {
        this.err_count = err_count;
    }

    public boolean isIs_shift() {
        return is_shift;
    }

    public void setIs_shift(boolean is_shift) {
        this.is_shift = is_shift;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
