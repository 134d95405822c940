/*
 * Converts sizes between density-independent units and pixels using the screen density read once
 * at construction, and finds resource IDs by name in the app's package. getLayoutId picks a layout
 * name from frame type and orientation, while setSize and setBackgroundCompat apply values to
 * views.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.imagecache.ImageCacheManager;

public class UITools {
    private static final String TAG = "UITools";

    Context mContext;
    float mDensity;

    ImageCacheManager mImageCache;

    public UITools(Context context) {
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;

        mImageCache = ImageCacheManager.getInstance();
    }

    /**
     * Multiplies by density and truncates toward zero: at density 1.5, dp(7) gives 10 from 10.5;
     * pxFromDp and pixel compute the same.
     */
    public int dp(int px) {
        return (int) (px * mDensity);
    }

    public int dpFromPx(int px) {
        // Divides by density and truncates: at density 2.0, an input of 15 gives 7.
        return (int) (px / mDensity);
    }

    public int pxFromDp(int dp) {
        return (int) (dp * mDensity);
    }

    public float spFromPx(int px) {
        // Reads scaledDensity on each call, so it follows the current font scale rather than the
        // density captured at construction.
        return px / mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    public int pixel(int dp) {
        return (int) (dp * mDensity);
    }

    public int getId(String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    public int getLayoutId(Promotion.FrameType type, Promotion.Orientation orientation) {
        String layoutName = null;

        if (type == Promotion.FrameType.BOARD && orientation == Promotion.Orientation.PORTRAIT) {
            layoutName = "promotion_activity_banner_list_default";
        } else if (type == Promotion.FrameType.BOARD && orientation == Promotion.Orientation.LANDSCAPE) {
            layoutName = "promotion_activity_banner_list_default_landscape";
        } else if (type == Promotion.FrameType.POSTER && orientation == Promotion.Orientation.PORTRAIT) {
            layoutName = "promotion_activity_full_banner_default";
        } else if (type == Promotion.FrameType.POSTER && orientation == Promotion.Orientation.LANDSCAPE) {
            layoutName = "promotion_activity_full_banner_default_landscape";
        } else if (type == Promotion.FrameType.FULL_BOARD && orientation == Promotion.Orientation.PORTRAIT) {
            layoutName = "promotion_activity_banner_list_full_default";
        } else if (type == Promotion.FrameType.FULL_BOARD && orientation == Promotion.Orientation.LANDSCAPE) {
            layoutName = "promotion_activity_banner_list_full_default_landscape";
        }

        // Resolved by name at runtime, so each layout must exist in the app's resources;
        // getIdentifier returns 0 when no resource matches.
        return mContext.getResources().getIdentifier(layoutName, "layout", mContext.getPackageName());
    }

    public int getDefaultPixel(int defaultPixel, Integer originPixel) {
        // A supplied originPixel wins over the default; either value is scaled by density.
        if (originPixel == null) {
            return this.pixel(defaultPixel);
        } else {
            return this.pixel(originPixel);
        }
    }

    public static void setBackgroundCompat(View view, Drawable background) {
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    public void setSize(View view, Integer width, Integer height) {
        // Null keeps the current dimension; other values are scaled and written into the existing
        // LayoutParams in place, which must be non-null.
        view.getLayoutParams().width = width == null ? view.getLayoutParams().width : this.pixel(width);
        view.getLayoutParams().height = height == null ? view.getLayoutParams().height : this.pixel(height);
    }
}
