/*
 * Looks up an image resource by name in the app's own package and returns it as a Drawable, or
 * null if no resource of that name exists; load searches the mipmap type and loadFromDrawable the
 * drawable type.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ImageLoader {
    public static Drawable load(Context context, String imageName) {

        int resId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        // getIdentifier returns 0 when no resource matches, so a missing name yields null instead
        // of an exception from getDrawable.
        if(resId <= 0) {
            return null;
        }

        Drawable drawable;
        // API 21 and later pass the theme so themed attributes inside the image resolve; older
        // versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resId, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(resId);
        }
        if (drawable != null) {
            return drawable;
        }
        return null;
    }

    public static Drawable loadFromDrawable(Context context, String imageName) {
        int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if(resourceId <= 0){
            return null;
        }
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resourceId,context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(resourceId);
        }
        if (drawable != null) {
            return drawable;
        }
        return null;
    }
}
