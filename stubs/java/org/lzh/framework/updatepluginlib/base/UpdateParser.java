/*
 * Stand-in for UpdatePlugin's parser type (org.lzh.framework.updatepluginlib.base.UpdateParser).
 * Written from the app's calls; declares exactly the member the app overrides.
 */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

/**
 * Turns the body fetched from the update URL into an Update.
 */
public abstract class UpdateParser {

    public abstract Update parse(String response) throws Exception;
}
