/*
 * Stand-in for UpdatePlugin's download callback (org.lzh.framework.updatepluginlib.base.DownloadCallback).
 * Written from the app's calls; declares exactly the members the app overrides. All are called on the
 * main thread.
 */
package org.lzh.framework.updatepluginlib.base;

import java.io.File;

public interface DownloadCallback {

    /** Bytes read so far, and the total (-1 when the server does not say). */
    void onDownloadProgress(long current, long total);

    void onDownloadError(Throwable t);

    void onDownloadStart();

    void onDownloadComplete(File file);
}
