/*
 * Stand-in for MNDialog's progress dialog (com.maning.mndialoglibrary.MProgressDialog).
 * Written from the app's calls; not the library's code.
 *
 * One modal progress dialog at a time: a spinning wheel with an optional message. It cannot be
 * cancelled by the user; dismissProgress() closes it.
 */
package com.maning.mndialoglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Keeps one static Dialog shared by all callers, and runs every show and dismiss on the main
 * thread. Each show first closes any dialog still open, and a show for a finishing activity leaves
 * no dialog at all. The dialog itself is a plain Dialog on a transparent window, showing a rounded
 * translucent box with a wheel and the optional text.
 */
public class MProgressDialog {

    private static Dialog dialog;

    public static void showProgress(Context context) {
        showProgress(context, null);
    }

    public static void showProgress(final Context context, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                close();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                dialog = build(context, message);
                dialog.show();
            }
        });
    }

    public static void dismissProgress() {
        onMain(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private static void close() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException ignored) {
                // The dialog's window went away with its activity.
            }
            dialog = null;
        }
    }

    private static Dialog build(Context context, String message) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        ProgressBar wheel = new ProgressBar(context);
        wheel.setIndeterminate(true);
        box.addView(wheel, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, pad / 2, 0, 0);
            box.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return d;
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
