/*
 * Stand-in for ImageWatcher's helper (com.github.ielse.imagewatcher.ImageWatcherHelper).
 * Written from the app's calls; not the library's code.
 *
 * Puts an ImageWatcher over the activity's content when show() is called; handleBackPressed()
 * closes it.
 */
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.List;

public class ImageWatcherHelper {

    /** Implemented by screens that own a helper. */
    public interface Provider {
        ImageWatcherHelper iwHelper();
    }

    private final Activity activity;
    private final ImageWatcher.Loader loader;
    private ImageWatcher watcher;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        this.activity = activity;
        this.loader = loader;
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    /** Shows the images full screen, starting at position. */
    public void show(List<Uri> uris, int position) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (watcher == null) {
            watcher = new ImageWatcher(activity);
        }
        if (watcher.getParent() != content) {
            if (watcher.getParent() != null) {
                ((ViewGroup) watcher.getParent()).removeView(watcher);
            }
            content.addView(watcher, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        watcher.bringToFront();
        watcher.show(uris, position, loader);
    }

    /** Closes the viewer if it is showing; true when it was. */
    public boolean handleBackPressed() {
        if (watcher != null && watcher.isShowing()) {
            watcher.close();
            return true;
        }
        return false;
    }
}
