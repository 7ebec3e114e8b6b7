/*
 * Stand-in for SuperTextView (com.allen.library.SuperTextView).
 * Written from the app's calls; not the library's code.
 *
 * A row with a left, a center and a right text and an icon at the right end. Layout attributes:
 * sLeftTextString, sCenterTextString, sRightTextString, sRightIconRes. The getters read back the
 * texts as shown.
 */
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {

    private final TextView leftView;
    private final TextView centerView;
    private final TextView rightView;
    private final ImageView rightIconView;
    private ShapeBuilder shapeBuilder;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = dp(15);

        leftView = newText(context, Color.parseColor("#373737"));
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        leftParams.leftMargin = margin;
        addView(leftView, leftParams);

        centerView = newText(context, Color.parseColor("#373737"));
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerView, centerParams);

        rightIconView = new ImageView(context);
        rightIconView.setId(View.generateViewId());
        rightIconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.rightMargin = margin;
        addView(rightIconView, iconParams);

        rightView = newText(context, Color.parseColor("#999999"));
        rightView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(LEFT_OF, rightIconView.getId());
        rightParams.addRule(CENTER_VERTICAL);
        rightParams.rightMargin = margin;
        rightParams.alignWithParent = true;
        addView(rightView, rightParams);

        // This stub reads only these four attributes and gives every text a fixed colour and a 15
        // sp size. The library's view also takes attributes such as the text colours and sizes and
        // the top and bottom texts, which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        setLeftString(a.getString(R.styleable.SuperTextView_sLeftTextString));
        setCenterString(a.getString(R.styleable.SuperTextView_sCenterTextString));
        setRightString(a.getString(R.styleable.SuperTextView_sRightTextString));
        int icon = a.getResourceId(R.styleable.SuperTextView_sRightIconRes, 0);
        a.recycle();
        if (icon != 0) {
            setRightIcon(icon);
        }
    }

    private TextView newText(Context context, int color) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setSingleLine(true);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public SuperTextView setLeftString(String text) {
        leftView.setText(text);
        return this;
    }

    public SuperTextView setCenterString(String text) {
        centerView.setText(text);
        return this;
    }

    public String getCenterString() {
        return centerView.getText().toString();
    }

    public SuperTextView setRightString(String text) {
        rightView.setText(text);
        return this;
    }

    public String getRightString() {
        return rightView.getText().toString();
    }

    public SuperTextView setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
        rightIconView.setVisibility(resId == 0 ? GONE : VISIBLE);
        return this;
    }

    /** The builder that colours this view's background; into(view) applies it. */
    public ShapeBuilder getShapeBuilder() {
        if (shapeBuilder == null) {
            shapeBuilder = new ShapeBuilder();
        }
        return shapeBuilder;
    }
}
