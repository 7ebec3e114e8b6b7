/*
 * Stand-in for UpdatePlugin's configuration (org.lzh.framework.updatepluginlib.UpdateConfig).
 * Written from the app's calls; not the library's code.
 */
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;

/**
 * The app-wide update settings: where to check, how to read the answer, what to show, whom to tell.
 */
public class UpdateConfig {

    private static final UpdateConfig CONFIG = new UpdateConfig();

    String url;
    UpdateParser updateParser;
    UpdateStrategy updateStrategy;
    CheckCallback checkCallback;
    DownloadCallback downloadCallback;

    private UpdateConfig() {
    }

    public static UpdateConfig getConfig() {
        return CONFIG;
    }

    public UpdateConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateConfig setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
        return this;
    }

    public UpdateConfig setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
        return this;
    }

    public UpdateConfig setCheckCallback(CheckCallback checkCallback) {
        this.checkCallback = checkCallback;
        return this;
    }

    public UpdateConfig setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }
}
