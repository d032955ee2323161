/*
 * Holds one live_epg entry that is both a Serializable bean and a table row: the xUtils
 * annotations map each field to a column of live_epg, with epg_id as the id column. Start and end
 * times are held twice, as strings and as long values, and the two pairs are set independently.
 * Equality and hashing use only epg_id, so two instances with the same id count as one entry in
 * sets and maps whatever their other fields hold.
 */
package com.dorravik.sports.mvp.bean;

import java.io.Serializable;
import java.util.Objects;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The Serializable marker and the table mapping do not depend on each other, so the same instance
 * can be stored as a row or passed through Java serialization.
 */
@Table(name = "live_epg")
public class LiveEpg implements Serializable {

    @Column(name = "date")
    private String date;
    /**
     * Marked as the id column, so xUtils keys each row on this string. It is also the only input
     * to equals and hashCode.
     */
    @Column(isId = true, name = "epg_id")
    private String epg_id;
    @Column(name = "channel_id")
    private String channel_id;
    @Column(name = "epg_title")
    private String epg_title;
    @Column(name = "epg_subtitle")
    private String epg_subtitle;
    @Column(name = "epg_description")
    private String epg_description;
    @Column(name = "last_update")
    private String last_update;
    @Column(name = "start_time")
    private String start_time;
    @Column(name = "end_time")
    private String end_time;
    @Column(name = "channel_title")
    private String channel_title;
    @Column(name = "channel_number")
    private String channel_number;
    @Column(name = "media_code")
    private String media_code;
    @Column(name = "timezone")
    private String timezone;
    /**
     * A column separate from start_time: this one holds a long and the other a string. Nothing in
     * this class keeps the two in step.
     */
    @Column(name = "startTime")
    private long startTime;
    @Column(name = "endTime")
    private long endTime;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEpg_id() {
        return epg_id;
    }

    public void setEpg_id(String epg_id) {
        this.epg_id = epg_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getEpg_title() {
        return epg_title;
    }

    public void setEpg_title(String epg_title) {
        this.epg_title = epg_title;
    }

    public String getEpg_subtitle() {
        return epg_subtitle;
    }

    public void setEpg_subtitle(String epg_subtitle) {
        this.epg_subtitle = epg_subtitle;
    }

    public String getEpg_description() {
        return epg_description;
    }

    public void setEpg_description(String epg_description) {
        this.epg_description = epg_description;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getChannel_title() {
        return channel_title;
    }

    public void setChannel_title(String channel_title) {
        this.channel_title = channel_title;
    }

    public String getChannel_number() {
        return channel_number;
    }

    public void setChannel_number(String channel_number) {
        this.channel_number = channel_number;
    }

    public String getMedia_code() {
        return media_code;
    }

    public void setMedia_code(String media_code) {
        this.media_code = media_code;
    }

    /**
     * Null and empty both come back as "0", so callers never see either. Any other stored text,
     * even a single space, is returned unchanged.
     */
    public String getTimezone() {
        if (timezone == null || timezone.equals(""))
            return "0";
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveEpg other = (LiveEpg) o;
        return epg_id.equals(other.epg_id);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal entries land in the same
        // bucket. Objects.hash wraps the id in an array, so a null id hashes to 31 rather than
        // throwing.
        return Objects.hash(epg_id);
    }
}
