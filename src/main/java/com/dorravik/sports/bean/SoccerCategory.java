package com.dorravik.sports.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A soccer competition, one row per distinct game title of the stored matches (SoccerInfo's
 * game_title), which is also its id.
 */
@Table(name = "SoccerCategory")
public class SoccerCategory implements Serializable {
    @Column(name = "title", isId = true)
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
