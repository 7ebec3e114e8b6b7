/*
 * Stand-in for UpdatePlugin's strategy type (org.lzh.framework.updatepluginlib.base.UpdateStrategy).
 * Written from the app's calls; declares exactly the members the app overrides.
 */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Which dialogs the update flow shows and whether a downloaded package is installed at once.
 */
public abstract class UpdateStrategy {

    /** Whether to ask the user before downloading this update (otherwise it downloads at once). */
    public abstract boolean isShowUpdateDialog(Update update);

    /** Whether to start installing as soon as the download completes. */
    public abstract boolean isAutoInstall();

    /** Whether to show the download's progress in a dialog. */
    public abstract boolean isShowDownloadDialog();
}
