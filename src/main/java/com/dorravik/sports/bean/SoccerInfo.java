/*
 * Carries one scheduled match from the portal's JSON into the SoccerInfo table. SoccerTask parses
 * a day's list into these beans, and VodDao replaces and queries them by date, with an optional
 * game_title and an ordering on start_time.
 */
package com.dorravik.sports.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A soccer match of the portal's schedule (Gson, snake_case keys), stored by xUtils. date is the
 * match day (yyyy-MM-dd); game_title is its competition (see SoccerCategory); channel_id is the
 * channel that shows it.
 */
@Table(name = "SoccerInfo")
public class SoccerInfo implements Serializable {
    /**
     * The key is generated by the database, and addAllSoccer deletes a day's rows before saving
     * the new ones, so a match's id changes on every refresh of its day.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * SoccerTask copies this title into one SoccerCategory per match; the unique index on title
     * reduces repeats to one row.
     */
    @Column(name = "game_title")
    private String game_title;
    @Column(name = "channel_icon")
    private String channel_icon;
    @Column(name = "channel_no")
    private String channel_no;
    @Column(name = "channel_title")
    private String channel_title;
    @Column(name = "channel_id")
    private String channel_id;
    /**
     * querySoccersByTitleDate sorts on this column as stored text, so string order decides the
     * order in the list.
     */
    @Column(name = "start_time")
    private String start_time;
    @Column(name = "end_time")
    private String end_time;
    @Column(name = "icon_uri_1")
    private String icon_uri_1;
    @Column(name = "icon_uri_2")
    private String icon_uri_2;
    @Column(name = "team_1")
    private String team_1;
    @Column(name = "team_2")
    private String team_2;
    /**
     * Queries compare this with "=", so it must match the requested yyyy-MM-dd string exactly.
     */
    @Column(name = "date")
    private String date;

    public String getGame_title() {
        return game_title;
    }

    public String getChannel_icon() {
        return channel_icon;
    }

    public String getChannel_no() {
        return channel_no;
    }

    public String getChannel_title() {
        return channel_title;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getIcon_uri_1() {
        return icon_uri_1;
    }

    public String getIcon_uri_2() {
        return icon_uri_2;
    }

    public String getTeam_1() {
        return team_1;
    }

    public String getTeam_2() {
        return team_2;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
