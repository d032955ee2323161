package com.dorravik.sports.mvp.bean;

import java.io.Serializable;

/**
 * Update info from the portal (Gson): the version code and download path of the newest APK. The
 * download thread fills in packageName and file, the local path the APK is saved to.
 */
public class ApkInfoItem implements Serializable {

    private String versioncode;
    private String apk_path;
    private String packageName;
    private String file;

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getApk_path() {
        return apk_path;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
