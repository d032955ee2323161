package com.dorravik.sports.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The onCreated SQL runs when xUtils creates the table. The unique index lets a channel appear
 * once per category: a second row with an existing (category_id, channel_id) pair violates it.
 */
@Table(name = "ChBean", onCreated = "CREATE UNIQUE INDEX cm ON ChBean(category_id,channel_id)")
public class ChBean implements Serializable {
    private final static String TAG = ChBean.class.getSimpleName();
    /**
     * Assigned by the database on insert; an unsaved object keeps the int default 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id; // 数据库记录id
    @Column(name = "channel_id")
    private String channel_id;
    @Column(name = "category_id")
    private String category_id;
    @Column(name = "title")
    private String title;
    @Column(name = "title_en")
    private String title_en;
    @Column(name = "alias")
    private String alias;
    @Column(name = "short_title")
    private String short_title;
    @Column(name = "description")
    private String description;
    @Column(name = "note")
    private String note;
    @Column(name = "icon")
    private String icon;
    @Column(name = "sequence")
    private String sequence;
    @Column(name = "channel_number")
    private String channel_number;
    @Column(name = "program_code")
    private String program_code;
    @Column(name = "live_tvod")
    private int live_tvod = 0;      //直播时移标识
    @Column(name = "epg_error_count")
    private int epg_error_count;
    @Column(name = "program_state")
    private int program_state = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLive_tvod() {
        return live_tvod;
    }

    public void setLive_tvod(int live_tvod) {
        this.live_tvod = live_tvod;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getChannel_number() {
        return channel_number;
    }

    public void setChannel_number(String channel_number) {
        this.channel_number = channel_number;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getEpg_error_count() {
        return epg_error_count;
    }

    public void setEpg_error_count(int epg_error_count) {
        this.epg_error_count = epg_error_count;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }


    public int getProgram_state() {
        return program_state;
    }

    public void setProgram_state(int program_state) {
        this.program_state = program_state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Never returns null. It gives the first non-empty value of title, alias, short_title, or ""
     * if all are empty. For example, title "" and alias "News" yield "News", so setTitle("") does
     * not make getTitle return "".
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) return title;
        if (!TextUtils.isEmpty(alias)) return alias;
        if (!TextUtils.isEmpty(short_title)) return short_title;
        return "";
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

    public String getProgram_code() {
        return program_code;
    }

    public void setProgram_code(String program_code) {
        this.program_code = program_code;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * Normalizes null to "", unlike the other plain getters.
     */
    public String getAlias() {
        if (!TextUtils.isEmpty(alias)) return alias;
        return "";
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ChBean other = (ChBean) obj;

        // Precondition: this object's channel_id must be non-null. A null channel_id on the other
        // object just yields false.
        return channel_id.equals(other.channel_id);
    }


    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the equals/hashCode contract;
        // a null channel_id hashes without error.
        return Objects.hash(channel_id);
    }

}
