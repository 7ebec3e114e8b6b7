/*
 * Stand-in for UpdatePlugin's entry point (org.lzh.framework.updatepluginlib.UpdateBuilder).
 * Written from the app's calls; not the library's code.
 *
 * check(): fetches the configured URL on a background thread, hands the body to the UpdateParser and
 * compares the Update's version code with the installed app's (PackageManager). The CheckCallback
 * hears the outcome on the main thread. For a newer version the update dialog is shown if the
 * UpdateStrategy says so, over the resumed activity: "update", and unless the update is forced, "later"
 * and (when the Update may be ignored) "ignore this version". A forced update's dialogs cannot be
 * dismissed. The package is then downloaded into the app's cache, reporting to the DownloadCallback,
 * with a progress dialog if the strategy says so, and installed at once or after asking.
 */
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpdateBuilder {

    private static final String TAG = "UpdatePluginStandIn";
    private static final String PREFS = "update_plugin_stand_in";
    private static final String IGNORED_VERSION = "ignored_version_code";

    private final UpdateConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UpdateBuilder(UpdateConfig config) {
        this.config = config;
    }

    public static UpdateBuilder create(UpdateConfig config) {
        return new UpdateBuilder(config);
    }

    public void check() {
        final String url = config.url;
        final CheckCallback callback = config.checkCallback;
        final Context app = application();
        if (callback != null) {
            callback.onCheckStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (config.updateParser == null) {
                        throw new IllegalStateException("no UpdateParser configured");
                    }
                    String body = new String(get(url), "UTF-8");
                    final Update update = config.updateParser.parse(body);
                    if (update == null) {
                        throw new IllegalStateException("the UpdateParser gave no Update");
                    }
                    final long installed = installedVersionCode(app);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onChecked(app, update, installed);
                        }
                    });
                } catch (final Throwable t) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCheckError(t);
                            }
                        }
                    });
                }
            }
        }, TAG + "-check").start();
    }

    private void onChecked(final Context app, final Update update, long installed) {
        final CheckCallback callback = config.checkCallback;
        if (update.getVersionCode() <= installed) {
            if (callback != null) {
                callback.noUpdate();
            }
            return;
        }
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!update.isForced() && prefs.getInt(IGNORED_VERSION, -1) == update.getVersionCode()) {
            if (callback != null) {
                callback.onCheckIgnore(update);
            }
            return;
        }
        if (callback != null) {
            callback.hasUpdate(update);
        }
        UpdateStrategy strategy = config.updateStrategy;
        Activity activity = resumedActivity();
        if (strategy == null || !strategy.isShowUpdateDialog(update)) {
            download(app, update);
            return;
        }
        if (activity == null) {
            // Nowhere to ask; the user is asked on a later check.
            return;
        }
        final boolean forced = update.isForced();
        String name = update.getVersionName() == null ? "" : update.getVersionName();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + name)
                .setMessage(update.getUpdateContent())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(app, update);
                    }
                });
        if (!forced) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onUserCancel();
                    }
                }
            });
            if (update.isIgnore()) {
                builder.setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(IGNORED_VERSION, update.getVersionCode()).apply();
                        if (callback != null) {
                            callback.onCheckIgnore(update);
                        }
                    }
                });
            }
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forced);
        dialog.show();
    }

    private void download(final Context app, final Update update) {
        final DownloadCallback callback = config.downloadCallback;
        final UpdateStrategy strategy = config.updateStrategy;
        final boolean forced = update.isForced();
        final ProgressDialog progress;
        Activity activity = resumedActivity();
        if (activity != null && (strategy == null || strategy.isShowDownloadDialog())) {
            progress = new ProgressDialog(activity);
            progress.setTitle("下载中");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.setCancelable(!forced);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        } else {
            progress = null;
        }
        if (callback != null) {
            callback.onDownloadStart();
        }
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        final File file = new File(dir, "update_" + update.getVersionCode() + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchTo(update.getUpdateUrl(), file, new Progress() {
                        int lastPercent = -1;

                        @Override
                        public void onProgress(final long current, final long total) {
                            int percent = total > 0 ? (int) (current * 100 / total) : (int) (current >> 16);
                            if (percent == lastPercent) {
                                return;
                            }
                            lastPercent = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progress != null && total > 0) {
                                        progress.setProgress((int) (current * 100 / total));
                                    }
                                    if (callback != null) {
                                        callback.onDownloadProgress(current, total);
                                    }
                                }
                            });
                        }
                    });
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            close(progress);
                            if (callback != null) {
                                callback.onDownloadComplete(file);
                            }
                            offerInstall(file, forced, strategy != null && strategy.isAutoInstall());
                        }
                    });
                } catch (final Throwable t) {
                    file.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            close(progress);
                            if (callback != null) {
                                callback.onDownloadError(t);
                            }
                        }
                    });
                }
            }
        }, TAG + "-download").start();
    }

    private void offerInstall(final File file, boolean forced, boolean autoInstall) {
        Activity activity = resumedActivity();
        if (autoInstall || activity == null) {
            if (autoInstall) {
                install(application(), file);
            }
            return;
        }
        final Context app = application();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("下载完成")
                .setMessage("新版本已下载，是否安装？")
                .setCancelable(!forced)
                .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install(app, file);
                    }
                });
        if (!forced) {
            builder.setNegativeButton("取消", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forced);
        dialog.show();
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No installer reachable for this file.
            Log.w(TAG, "cannot start the installer for " + file, e);
        }
    }

    private static void close(ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (RuntimeException ignored) {
                // Its activity is gone.
            }
        }
    }

    private interface Progress {
        void onProgress(long current, long total);
    }

    private static HttpURLConnection open(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no URL");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " from " + url);
        }
        return connection;
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            copy(in, body, -1, null);
        } finally {
            connection.disconnect();
        }
        return body.toByteArray();
    }

    private static void fetchTo(String url, File file, Progress progress) throws IOException {
        HttpURLConnection connection = open(url);
        long total = connection.getContentLength();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out, total, progress);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (progress != null) {
                progress.onProgress(done, total);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static long installedVersionCode(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /** The application, found through the framework because the app hands the plugin no Context. */
    private static Context application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application to check updates for", e);
        }
    }

    /** The activity in front (resumed and not finishing), or null; dialogs are shown over it. */
    private static Activity resumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = threadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity activity = (Activity) field.get(record);
                if (activity != null && !activity.isFinishing()
                        && (Boolean) Activity.class.getMethod("isResumed").invoke(activity)) {
                    return activity;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot find the resumed activity", e);
        }
        return null;
    }
}
