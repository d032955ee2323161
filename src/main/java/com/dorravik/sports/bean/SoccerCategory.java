package com.dorravik.sports.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A soccer competition: one row per distinct game title of the stored matches (SoccerInfo's
 * game_title), which the unique index on title keeps.
 */
@Table(name = "SoccerCategory", onCreated = "CREATE UNIQUE INDEX sc ON SoccerCategory(title)")
public class SoccerCategory implements Serializable {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
