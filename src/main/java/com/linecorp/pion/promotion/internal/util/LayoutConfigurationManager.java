/*
 * Holds the process-wide layout configuration and applies its values to Android views. Loading
 * custom JSON, from a string or an asset file, stores it in the shared instance; initConfig then
 * parses the bundled default JSON from a raw resource, builds a LayoutConfigure from it and
 * overlays the custom JSON if present. If the overlay fails, the custom JSON is dropped and a
 * default-only LayoutConfigure is restored before the error is raised. initConfig also records
 * display density, which the view helpers use to turn configured sizes into pixels, so it must run
 * before padding, margin and size values come out scaled.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.model.LayoutConfigure;
import com.linecorp.pion.promotion.internal.model.layout.Component;
import com.linecorp.pion.promotion.internal.model.layout.Container;
import com.linecorp.pion.promotion.internal.ui.CustomLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutConfigurationManager {

    /**
     * Picks which margin setMargin writes; ALL writes all four at once.
     */
    public enum Direction { TOP, BOTTOM, LEFT, RIGHT, ALL }
    /**
     * Picks which dimension setSize applies; BOTH applies height, then width.
     */
    public enum SizeType { WIDTH, HEIGHT, BOTH }
    private final String TAG = "PION_Manager";
    /**
     * Parsed bundled defaults, kept so a default-only LayoutConfigure can be rebuilt when the
     * custom overlay fails.
     */
    private JSONObject defaultConfig = null;
    /**
     * Caller-supplied overlay; null means only the defaults apply.
     */
    private JSONObject customConfig = null;

    /**
     * Density from the last initConfig; it stays 1 until then, so pixel() returns values unscaled.
     */
    private float mDensity = 1f;
    private LayoutConfigure layoutConfigure;

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and exactly once, on the first call of
     * sharedInstance.
     */
    private static class InstanceHolder {
        static LayoutConfigurationManager INSTANCE = new LayoutConfigurationManager();
    }

    public static LayoutConfigurationManager sharedInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Parses the given text as the custom overlay, then rebuilds the whole configuration. All
     * writes go to the shared instance, not to this, so the call changes global state whichever
     * instance it is made on.
     */
    public void loadJsonFromCustom(Context context, String configJson) throws ConfigurationException {

        try {
            // The overlay must be stored before initConfig, because initConfig reads it back from
            // the shared instance.
            sharedInstance().customConfig = new JSONObject(configJson);
            initConfig(context);
        } catch (JSONException je) {
            // Only JSON parse errors reach here; a ConfigurationException from initConfig
            // propagates as is, with whatever state initConfig left.
            sharedInstance().customConfig = null;
            throw new ConfigurationException("[FAILED] Load LayoutConfiguration Failed : " + je.getMessage());
        }

    }

    /**
     * Same as loadJsonFromCustom, but the text comes from the named asset file; a missing file
     * throws from loadJSONFromAsset before any state changes.
     */
    public void loadJsonFromAssetFile(Context context, String configJsonFileName) throws ConfigurationException {
        try {
            sharedInstance().customConfig = new JSONObject(sharedInstance().loadJSONFromAsset(context, configJsonFileName));
            initConfig(context);
        } catch (JSONException je) {
            sharedInstance().customConfig = null;
            throw new ConfigurationException("[FAILED] Load LayoutConfiguration Failed : " + je.getMessage());
        }
    }

    /**
     * Reads a whole asset file as UTF-8 text; I/O errors, including a missing file, become a
     * ConfigurationException that names the file.
     */
    public String loadJSONFromAsset(Context context, String configJsonFileName) throws ConfigurationException {
        String json = null;
        InputStream inputStream = null;

        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open(configJsonFileName);

            int size = inputStream.available();

            byte[] buffer = new byte[size];

            inputStream.read(buffer);
            // The finally block closes the stream again; a second close has no effect by the
            // Closeable contract, and it covers the paths where read throws first.
            inputStream.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            throw new ConfigurationException("Error : Load Configuration : " + configJsonFileName + " : " + ex.getMessage() );
        } finally {
            try {
                if(inputStream!=null)
                    inputStream.close();
            } catch (IOException e) {
                throw new ConfigurationException("Error : Load Configuration :" + configJsonFileName+ " : " + e.getMessage() );
            }
        }

        return json;

    }

    /**
     * Reads the library's bundled default configuration from its raw resource as UTF-8 text, with
     * the same read pattern and error mapping as loadJSONFromAsset but no file name in the
     * message.
     */
    private String loadJsonFromRaw(Context context) throws ConfigurationException {

        String json = null;
        InputStream inputStream = null;

        try {
            inputStream = context.getResources()
                    .openRawResource(com.linecorp.pion.promotion.R.raw.pion_pr_default_ui_configuration);

            int size = inputStream.available();

            byte[] buffer = new byte[size];

            inputStream.read(buffer);
            inputStream.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            throw new ConfigurationException("Error : Load Configuration :" + ex.getMessage() );
        } finally {
            try {
                if(inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                throw new ConfigurationException("Error : Load Configuration :" + e.getMessage() );
            }
        }

        return json;
    }

    /**
     * Rebuilds layoutConfigure in two stages. A failure in the defaults stage is fatal and leaves
     * layoutConfigure null. A failure in the optional overlay stage discards the overlay and
     * restores a fresh default-only LayoutConfigure before rethrowing, so getLayoutConfigure still
     * returns usable defaults.
     */
    public void initConfig(Context context) throws ConfigurationException {

        sharedInstance().mDensity =  context.getResources().getDisplayMetrics().density;
        // Cleared first so that a failed default load never leaves the previous configuration in
        // place.
        sharedInstance().layoutConfigure = null;
        try {
            sharedInstance().defaultConfig = new JSONObject(loadJsonFromRaw(context));
            sharedInstance().layoutConfigure = new LayoutConfigure(context, sharedInstance().defaultConfig);
        }catch (Exception e){
            Log.e(TAG, "Error : Init Default Configuration", e);
            throw new ConfigurationException("Error : Init Default Configuration :" + e.getMessage() );
        }


        try {
            if(sharedInstance().customConfig != null)
                sharedInstance().layoutConfigure.setCustomConfiguration(context, sharedInstance().customConfig);
        }catch (Exception e){
            Log.e(TAG, "Error : Init Custom Configuration", e);
            sharedInstance().customConfig = null;
            // The overlaid object is replaced by a fresh one built from the saved defaults, so no
            // partly applied overlay stays visible.
            sharedInstance().layoutConfigure = new LayoutConfigure(context, sharedInstance().defaultConfig);
            throw new ConfigurationException("Error : Init Custom Configuration :" + e.getMessage() );
        }

    }

    public LayoutConfigure getLayoutConfigure() {
        return sharedInstance().layoutConfigure;
    }

    /**
     * Works on a view that is both a ViewGroup and a CustomLayout. A zero radius or zero border
     * width leaves that property as it was, and a border with no color gets #00FFFFFF, which is
     * fully transparent in ARGB.
     */
    public <R extends ViewGroup&CustomLayout> void setCornerWithBorder(R targetView, Container component)
    {
        if(targetView == null || component == null) {
            return ;
        }

        if(component.getCornerRadius() != 0) {
            targetView.setCornerRadius(component.getCornerRadius());
        }
        if(component.getBorder() != 0) {
            targetView.setBorder(component.getBorderColor()==null ? "#00FFFFFF" : component.getBorderColor() , component.getBorder());
        }
        targetView.invalidate();
    }

    /**
     * Sets a solid color background from the component's color string; a null or empty string
     * leaves the background untouched. The component must be non-null, and a malformed color makes
     * Color.parseColor throw IllegalArgumentException, which is not caught here.
     */
    public void setBackgroundColor(Context context, View _targetView, Container component)
    {
        if (_targetView == null)
            return;

        if(component.getBackgroundColor()!=null && !component.getBackgroundColor().isEmpty()){
            UITools.setBackgroundCompat(_targetView, new ColorDrawable(Color.parseColor(component.getBackgroundColor())));
        }
    }
    /**
     * Passes the component's background image name on to setImage, which ignores empty names; the
     * component must be non-null.
     */
    public void setBackgroundImage(Context context, View _targetView, Container component)
    {
        if (_targetView == null)
            return;

        if(component.getBackgroundImage()!=null) {
            setImage(context, _targetView, component.getBackgroundImage());
        }
    }

    /**
     * Resolves imageName among the drawable resources and sets it as the view background. The
     * image is first decoded as a bitmap so nine-patch stretch data is kept; any other image,
     * including one BitmapFactory cannot decode, goes through getDrawable. Failures are logged and
     * leave the background unchanged.
     */
    public void setImage(Context context, View _targetView, String imageName) {

        if(_targetView == null || imageName == null || imageName.isEmpty() ){
            return;
        }

        try {

            int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            if(resourceId <= 0){
                Log.e(TAG, "Failed Load Drawble : " + imageName + ", packageId : " + context.getPackageName() + ", resourceId : " + resourceId );
                return;
            }

            Drawable drawable = null;
            NinePatchDrawable ninepatchDrawable = null;

            Bitmap oribmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
            // getNinePatchChunk is non-null only for compiled nine-patch images; a null bitmap is
            // handled the same way as a plain image.
            byte[] chunk = oribmp == null ? null : oribmp.getNinePatchChunk();

            if(chunk != null){
                chunk = oribmp.getNinePatchChunk();
                Rect rect = new Rect(0, 0, 0, 0);
                // The empty Rect gives the drawable zero padding of its own.
                ninepatchDrawable = new NinePatchDrawable(context.getResources(), oribmp, chunk, rect, null);
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = context.getResources().getDrawable(resourceId,context.getTheme());
                } else {
                    drawable = context.getResources().getDrawable(resourceId);
                }
            }

            if(ninepatchDrawable == null && drawable == null){
                Log.e(TAG, "Failed Load " + imageName + " Drawble : " + resourceId + ", packageId : " + context.getPackageName() );
                return ;
            }

            if(ninepatchDrawable != null){
                UITools.setBackgroundCompat(_targetView, ninepatchDrawable);
            }else{
                UITools.setBackgroundCompat(_targetView, drawable);
            }
            _targetView.invalidate();
        }catch (Exception e){
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Scales the component's four paddings through pixel() and applies them, e.g. padding 8 at
     * density 2.75 gives 22 px; the component must be non-null.
     */
    public void setPadding(View _targetView, Component Component)
    {
        if (_targetView == null)
            return;

        _targetView.setPadding(
                pixel(Component.getPaddingLeft()),
                pixel(Component.getPaddingTop()),
                pixel(Component.getPaddingRight()),
                pixel(Component.getPaddingBottom()));
        _targetView.invalidate();
    }

    /**
     * Margins are written only when the view's params are ConstraintLayout params; otherwise the
     * same params are set back unchanged. Only the chosen side or sides are overwritten, and the
     * others keep their values.
     */
    public void setMargin(View _targetView, Component Component, Direction dir)
    {
        if (_targetView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = _targetView.getLayoutParams();
        if (lp instanceof ConstraintLayout.LayoutParams) {
            switch (dir){
                case ALL :
                    ((ConstraintLayout.LayoutParams) lp).setMargins(
                            pixel(Component.getMarginLeft()),
                            pixel(Component.getMarginTop()),
                            pixel(Component.getMarginRight()),
                            pixel(Component.getMarginBottom()));
                    break;
                case TOP :
                    ((ConstraintLayout.LayoutParams) lp).topMargin = pixel(Component.getMarginTop());
                    break;
                case BOTTOM :
                    ((ConstraintLayout.LayoutParams) lp).bottomMargin =  pixel(Component.getMarginBottom());
                    break;
                case LEFT :
                    ((ConstraintLayout.LayoutParams) lp).leftMargin = pixel(Component.getMarginLeft());
                    break;
                case RIGHT :
                    ((ConstraintLayout.LayoutParams) lp).rightMargin = pixel(Component.getMarginRight());
                    break;
                default :
                    break;
            }
        }
        // setLayoutParams makes the view request a new layout; changing fields on the params
        // object alone does not.
        _targetView.setLayoutParams(lp);
        _targetView.invalidate();
    }

    /**
     * Dispatches to setHeight and/or setWidth by SizeType, then invalidates once for both.
     */
    public void setSize(View _targetView, Component Component, SizeType sizeType )
    {
        if (_targetView == null)
            return;

        if (sizeType.equals(SizeType.HEIGHT)){
            setHeight(_targetView, Component);
        } else if (sizeType.equals(SizeType.WIDTH)){
            setWidth(_targetView, Component);
        } else {
            setHeight(_targetView, Component);
            setWidth(_targetView, Component);
        }
        _targetView.invalidate();
    }

    private void setHeight(View _targetView, Component Component)
    {
        // A null or zero height means it is not configured and the current height is kept; any
        // other value is scaled, e.g. 48 at density 3 gives 144 px. The view must already have
        // layout params.
        if(Component == null || Component.getHeight() == null || Component.getHeight() == 0){
            return;
        }
        _targetView.getLayoutParams().height = getDefaultPixel(_targetView.getLayoutParams().height, Component.getHeight());
    }

    private void setWidth(View _targetView, Component Component)
    {
        if(Component == null || Component.getWidth() == null || Component.getWidth() == 0){
            return;
        }
        _targetView.getLayoutParams().width = getDefaultPixel(_targetView.getLayoutParams().width, Component.getWidth());
    }

    /**
     * Scales value when it is present, otherwise the given default; setHeight and setWidth check
     * for null first, so calls from them always scale value.
     */
    private int getDefaultPixel(int defaultValue, Integer value)
    {
        if (value == null)
        {
            return pixel(defaultValue);
        } else {
            return pixel(value);
        }
    }

    /**
     * Multiplies by density and truncates toward zero, e.g. 5 at density 1.5 gives 7.5, then 7.
     */
    private int pixel(int size) {
        return (int) (sharedInstance().mDensity * size);
    }

}
