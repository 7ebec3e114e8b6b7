/*
 * Stand-in for UpdatePlugin's update model (org.lzh.framework.updatepluginlib.model.Update).
 * Written from the app's calls; not the library's code.
 */
package org.lzh.framework.updatepluginlib.model;

/**
 * One available version, as the app's UpdateParser fills it in.
 */
public class Update {

    private String updateUrl;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private boolean ignore;
    private boolean forced;

    /** Where the package is downloaded from. */
    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /** Compared with the installed app's version code. */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** Shown in the update dialog. */
    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    /** Whether the user may ignore this version (the dialog then offers it). */
    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /** Whether the update is forced: its dialogs cannot be dismissed. */
    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
