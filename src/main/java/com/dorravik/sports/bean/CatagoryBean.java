/*
 * Holds one channel category as both an xUtils table row and a Serializable value; VodDao reads
 * and stores it, matching stored rows by the string id column, which is given by the portal and
 * not generated.
 */
package com.dorravik.sports.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A channel category, stored by xUtils and keyed by the portal's category id. type is "channel"
 * or "serial" (adult, behind the password); lock hides a serial category from the channel list;
 * local marks the app's own groups (all channels, favourites), which are never stored.
 */
@Table(name = "CatagoryBean")
public class CatagoryBean implements Serializable {
    /**
     * There is no setter, so the key comes only from the seven-argument constructor or from a row
     * that xUtils reads back.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "en_name")
    private String en_name;
    @Column(name = "icon")
    private String icon;
    @Column(name = "code")
    private String code;
    @Column(name = "sequence")
    private String sequence;
    @Column(name = "description")
    private String description;
    @Column(name = "type")
    private String type;
    @Column(name = "lock")
    private boolean lock;
    @Column(name = "local")
    private boolean local;

    /**
     * The no-argument constructor lets xUtils build beans from rows it reads; fields then start as
     * null or false.
     */
    public CatagoryBean() {
    }

    /**
     * The parameters come in a different order from the fields, with id last; type, lock and local
     * keep their defaults of null, false and false.
     */
    public CatagoryBean(String name, String icon, String code, String sequence,
                        String description, String en_name, String id) {
        this.name = name;
        this.icon = icon;
        this.code = code;
        this.sequence = sequence;
        this.description = description;
        this.en_name = en_name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLock() {
        return lock;
    }

    /**
     * The new value reaches the database only through VodDao.addCategoryBean; updateCategoryBean
     * leaves the stored lock as it was.
     */
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
