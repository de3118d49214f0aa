/*
 * Static helpers that turn template data into view sizes and colours. Server sizes are pixels on a
 * 750-wide design and are scaled to the screen by calculateNativeTemplateHeight, which
 * setViewHeight and the margin helper share. The colour helpers accept values with or without a
 * leading '#'. When set, the bTest flag forces every background set through setViewBackGroundColor
 * to one fixed colour.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class NativeTemplateUtil {
    /**
     * Public and mutable, and read on every setViewBackGroundColor call.
     */
    public static boolean bTest = false;

    /**
     * Divides the screen's pixel width by pixels per dp to get its dp width, scales height from
     * the 750 base, converts back to px and rounds up. Example: screenWidth 1080 with 3 px per dp
     * gives 360 dp. Height 180 then gives 180 × 360 / 750 = 86.4 dp, which is 259.2 px, rounded up
     * to 260.
     */
    public static int calculateNativeTemplateHeight(int height) {
        //数值 * （屏幕宽px/屏幕宽dp） 单位dp
        double value = height * (DisplayUtils.screenWidth / DisplayUtils.dpToPxFloat(Tao800Application.getInstance(), 1)) / 750.0f;
        //常规高度单位转换
        return (int) Math.ceil(DisplayUtils.dpToPxFloat(Tao800Application.getInstance(), (float) value));
    }

    /**
     * 设置view的高度
     *
     * @param height 数据结构中的数值
     * @param views
     */
    public static void setViewHeight(int height, View... views) {
        // Negative heights leave the views untouched. Each view must already have layout params,
        // since they are edited in place.
        if (height < 0 || views == null) {
            return;
        }
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (height == 0) {
                //如果高度数据为0，则设置高度为0
                params.height = 0;
            } else {
                //根据换算系数，计算绘制数值
                params.height = calculateNativeTemplateHeight(height);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Unlike setViewHeight, the height is used as raw pixels rather than scaled from the 750 base.
     * For example, 100 at 3 px per dp becomes 115.
     */
    public static void setViewHeightHeader(Context context, int height, View view) {
        if (height < 0 || view == null) {
            return;
        }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (height == 0) {
                //如果高度数据为0，则设置高度为0
                params.height = 0;
            } else {
                //在数值上加 5dp
                params.height = DisplayUtils.dpToPx(context, 5) + height;
            }
            view.setLayoutParams(params);

    }

    /**
     * Edits the view's existing layout params, so the view must already have them.
     */
    public static void setViewWidthHeight(int w, int h, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = h;
        params.width = w;
        view.setLayoutParams(params);
    }


    /**
     * 设置背景色
     *
     * @param colorString
     * @param views
     */
    public static void setViewBackGroundColor(String colorString, View... views) {
        // Applied before the empty check, so test mode colours even views whose data has no
        // colour.
        if (bTest) {
            colorString = "#33B5E5";
        }
        if (AppUtils.isEmptyOrNull(colorString) || views == null) {
            return;
        }
        for (View view : views) {
            // A value without '#' gets one prepended, so "FF0000" and "#FF0000" give the same
            // colour. Anything Color.parseColor rejects throws from here.
            if (colorString.contains("#")) {
                view.setBackgroundColor(Color.parseColor(colorString));
            } else {
                view.setBackgroundColor(Color.parseColor("#" + colorString));
            }
        }
    }

    /**
     * 设置分割线颜色
     *
     * @param splitColor
     * @param views
     */
    public static void setLineBackGroundColor(final String splitColor, View... views) {
        if (views == null) {
            return;
        }

        boolean b = false;
        int splitLineColor = 0;
        // A null, empty or unparseable colour throws inside this block and leaves b false, which
        // hides every line. A valid colour shows and paints them.
        try {
            if (splitColor.contains("#")) {
                splitLineColor = Color.parseColor(splitColor);
            } else {
                splitLineColor = Color.parseColor("#" + splitColor);
            }
            b = true;
        } catch (Exception e) {
            ;
        }

        for (View view : views) {
            if (b) {
                view.setBackgroundColor(splitLineColor);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same '#' handling as setViewBackGroundColor. An empty or null value leaves the text colours
     * unchanged.
     */
    public static void setTextViewColor(String textColorString, TextView... views) {
        if (AppUtils.isEmptyOrNull(textColorString) || views == null) {
            return;
        }
        for (TextView view : views) {
            if (textColorString.contains("#")) {
                view.setTextColor(Color.parseColor(textColorString));
            } else {
                view.setTextColor(Color.parseColor("#" + textColorString));
            }
        }
    }


    /**
     * Returns null when Gson cannot parse the text.
     */
    public static <T> T fromJson(String json, Class<T> clsz) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, clsz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * 为屏幕宽度1080且为特定dpi的手机调整子物体在父物体中的位置
     *
     * @param layout 子物体布局对象
     */
    public static void setTopMarginForSpecialDpi(View layout) {
        ViewGroup.LayoutParams parm = layout.getLayoutParams();
        if (parm == null) {
            return;
        }
        if (!(parm instanceof FrameLayout.LayoutParams)) {
            return;
        }
        // Only applies at 1080 px wide with FrameLayout params. Dpi 440 gets a 45 dp top margin
        // and 420 gets 48.5 dp. Other densities re-apply the params unchanged.
        if (DisplayUtils.screenWidth == 1080) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parm;
            if (DisplayUtils.screenDpi == 440) {
                int dpi = DisplayUtils.dpToPx(layout.getContext(), 45f);
                layoutParams.topMargin = dpi;
            }
            if (DisplayUtils.screenDpi == 420) {
                int dpi = DisplayUtils.dpToPx(layout.getContext(), 48.5f);
                layoutParams.topMargin = dpi;
            }
            layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Scales both margins from the 750-wide design with the same formula as heights. Views without
     * FrameLayout params are left alone.
     */
    public static void setTopMarginForSpecialDpiWithTopLeft(View layout, int top, int left) {
        ViewGroup.LayoutParams parm = layout.getLayoutParams();
        if (parm == null) {
            return;
        }
        if (!(parm instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parm;
        lp.topMargin = calculateNativeTemplateHeight(top);
        lp.leftMargin = calculateNativeTemplateHeight(left);
        layout.setLayoutParams(lp);
    }


}
