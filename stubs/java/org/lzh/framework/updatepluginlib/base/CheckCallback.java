/*
 * Stand-in for UpdatePlugin's check callback (org.lzh.framework.updatepluginlib.base.CheckCallback).
 * Written from the app's calls; declares exactly the members the app overrides. All are called on the
 * main thread.
 */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface CheckCallback {

    /** A newer version was found. */
    void hasUpdate(Update update);

    /** The app is already at the newest version. */
    void noUpdate();

    void onCheckStart();

    /** The user closed the update dialog without updating. */
    void onUserCancel();

    /** The update is one the user chose to ignore (now or on an earlier check). */
    void onCheckIgnore(Update update);

    /** Fetching or parsing the update information failed. */
    void onCheckError(Throwable t);
}
