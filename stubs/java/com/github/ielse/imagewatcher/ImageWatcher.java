/*
 * Stand-in for ImageWatcher (com.github.ielse.imagewatcher.ImageWatcher).
 * Written from the app's calls; not the library's code.
 *
 * A full-screen black view that pages through images (swipe left/right), starting at a given
 * position, with an "n/total" indicator. Each image is loaded through the Loader. A tap closes it.
 */
package com.github.ielse.imagewatcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a ViewPager over the whole view and a TextView indicator on top of it. show() copies the
 * Uri list, attaches a fresh Pages adapter, and sets the indicator to the starting page; each page
 * then builds its own ImageView and spinner, which the Loader's callback updates. close() hides
 * the view, detaches the adapter and empties the list, so tapping any page ends the viewer until a
 * later show() fills it again.
 */
public class ImageWatcher extends FrameLayout {

    /** Loads one image and reports through the callback. */
    public interface Loader {
        void load(Context context, Uri uri, LoadCallback loadCallback);
    }

    /** How a Loader hands back its result. */
    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    private final ViewPager pager;
    private final TextView indicator;
    private final List<Uri> images = new ArrayList<>();
    private Loader loader;

    ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Touches stop here instead of reaching the screen underneath.
        setClickable(true);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad * 2, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    /** Shows the images from position (clamped into range) on. */
    void show(List<Uri> uris, int position, Loader loader) {
        this.loader = loader;
        images.clear();
        images.addAll(uris);
        pager.setAdapter(new Pages());
        int start = Math.max(0, Math.min(position, images.size() - 1));
        pager.setCurrentItem(start, false);
        showIndicator(start);
        setVisibility(VISIBLE);
    }

    void close() {
        setVisibility(GONE);
        pager.setAdapter(null);
        images.clear();
    }

    boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    private void showIndicator(int position) {
        indicator.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);
            final ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            final ProgressBar progress = new ProgressBar(context);
            progress.setVisibility(GONE);
            page.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            container.addView(page);
            loader.load(context, images.get(position), new LoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    progress.setVisibility(GONE);
                    image.setImageDrawable(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    progress.setVisibility(VISIBLE);
                    image.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    progress.setVisibility(GONE);
                    image.setImageDrawable(errorDrawable);
                }
            });
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
