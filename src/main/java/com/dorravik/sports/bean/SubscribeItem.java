/*
 * xUtils-mapped subscription row in table SubBean, holding a name, start and end values, and a
 * channel id, keyed by epg_id. Because epg_id is the key, there is at most one stored subscription
 * per program id.
 */
package com.dorravik.sports.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SubBean")
public class SubscribeItem implements Serializable {


    @Column(name = "epg_id",isId = true)
     private String epg_id;
    @Column(name = "name")
     private String name;
    @Column(name = "start")
     private long start;
    @Column(name = "end")
     private long end;
    @Column(name = "ch_id")
     private String ch_id;

     private boolean enable;

    public String getCh_id() {
        return ch_id;
    }

    public void setCh_id(String ch_id) {
        this.ch_id = ch_id;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
