/*
 * Builds the board and poster Layout models from a JSON configuration that must hold BOARD and
 * POSTER objects. Each frame's object is split into named sub-objects such as window, header,
 * closeButton, titleLabel and showCheckbox. Every entry in them is checked by validate and then
 * handed to the matching component's checkAndSetProperty. The constructor starts from fresh Board
 * and Poster instances, while setCustomConfiguration applies a second configuration to those same
 * instances. getLayout hands the result to callers by frame type.
 */
package com.linecorp.pion.promotion.internal.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.internal.model.layout.Checkbox;
import com.linecorp.pion.promotion.internal.model.layout.Container;
import com.linecorp.pion.promotion.internal.model.layout.Image;
import com.linecorp.pion.promotion.internal.model.layout.ImageButton;
import com.linecorp.pion.promotion.internal.model.layout.Label;
import com.linecorp.pion.promotion.internal.model.layout.Layout;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutConfigure {

    private final String TAG = "PION_Manager";

    /**
     * Created by init and then filled in place by setLayout.
     */
    private Board boardLayout;
    private Poster posterLayout;
    public static final Integer HEADER_HEIGHT = 32;

    /**
     * Both top-level keys are read before any layout is built, so a missing or non-object BOARD or
     * POSTER fails at once with ConfigurationException. A validation failure while applying either
     * frame's entries also propagates out of the constructor.
     */
    public LayoutConfigure(Context context, JSONObject configuration) throws ConfigurationException {
        JSONObject boardConfiguration;
        JSONObject posterConfiguration;

        try {
            // validation Configuration
            boardConfiguration = configuration.getJSONObject("BOARD");
            posterConfiguration = configuration.getJSONObject("POSTER");
        } catch (JSONException e) {
            throw new ConfigurationException(e.getMessage());
        }

        boardLayout = null;
        posterLayout = null;
        init();

        setLayout(context, boardLayout, boardConfiguration);
        setLayout(context, posterLayout, posterConfiguration);
    }

    /**
     * POSTER selects the poster layout; every other value, including null, falls through to the
     * board layout.
     */
    public Layout getLayout(Promotion.FrameType frameType) {
        return frameType == Promotion.FrameType.POSTER ? posterLayout : boardLayout;
    }

    private void init() {
        boardLayout = new Board();
        posterLayout = new Poster();
    }

    public void setCustomConfiguration(Context context, JSONObject configuration) throws ConfigurationException {
        // Pion App Configure 로 Layout을 구성한다.
        JSONObject boardConfiguration;
        JSONObject posterConfiguration;

        try {
            // validation Configuration
            boardConfiguration = configuration.getJSONObject("BOARD");
            posterConfiguration = configuration.getJSONObject("POSTER");
        } catch (JSONException e) {
            throw new ConfigurationException(e.getMessage());
        }

        // After the constructor both layouts already exist, so the custom values are applied to
        // the existing objects rather than to fresh ones.
        if (boardLayout == null || posterLayout == null) init();

        setLayout(context, boardLayout, boardConfiguration);
        setLayout(context, posterLayout, posterConfiguration);

    }

    /**
     * First gives the layout a default instance for any missing component, so each set helper
     * below receives a non-null target. Then each sub-object is applied; a sub-object absent from
     * the configuration leaves its component with the values it already had.
     */
    private void setLayout(Context context, Layout layout, JSONObject configuration) throws ConfigurationException {
        if (layout.getShowCheckbox() == null) layout.setShowCheckbox(new Checkbox());
        if (layout.getWindow() == null) layout.setWindow(new Container());
        if (layout.getRoot() == null) layout.setRoot(new Container());
        if (layout.getWebView() == null) layout.setWebView(new Container());
        if (layout.getHeader() == null) layout.setHeader(new Container());
        if (layout.getFooter() == null) layout.setFooter(new Container());
        if (layout.getCloseButton() == null) layout.setCloseButton(new ImageButton());
        if (layout.getBackButton() == null) layout.setBackButton(new ImageButton());
        if (layout.getTitleLabel() == null) layout.setTitleLabel(new Label());
        if (layout.getTitleImage() == null) layout.setTitleImage(new Image());

        setContainer(context, layout.getWindow(), configuration.optJSONObject("window"));
        setContainer(context, layout.getRoot(), configuration.optJSONObject("root"));
        setContainer(context, layout.getWebView(), configuration.optJSONObject("webview"));
        setContainer(context, layout.getHeader(), configuration.optJSONObject("header"));
        setImageButton(context, layout.getCloseButton(), configuration.optJSONObject("closeButton"));
        setImageButton(context, layout.getBackButton(), configuration.optJSONObject("backButton"));
        setLabel(context, layout.getTitleLabel(), configuration.optJSONObject("titleLabel"));
        setImage(context, layout.getTitleImage(), configuration.optJSONObject("titleImage"));
        setContainer(context, layout.getFooter(), configuration.optJSONObject("footer"));
        setCheckBox(context, layout.getShowCheckbox(), configuration.optJSONObject("showCheckbox"));

    }

    /**
     * Each entry is validated before it is applied, so when a later key fails, keys already
     * applied in this object stay set and the component is left partly updated. Non-string values
     * are validated by their text: the JSON number 12 is checked as "12".
     */
    private void setContainer(Context context, Container targetObject, JSONObject configuration) throws ConfigurationException {
        if (configuration == null) return;
        Iterator<String> ite = configuration.keys();

        while (ite.hasNext()) {
            String key = ite.next();
            Object value = configuration.opt(key);
            if (value != null) {
                validate(context, key, value.toString());
                targetObject.checkAndSetProperty(key, value);
            }

        }
    }

    /**
     * Uses the same validate-then-set loop as setContainer; the image button, image and label
     * helpers below repeat it for their own component types.
     */
    private void setCheckBox(Context context, Checkbox targetObject, JSONObject configuration) throws ConfigurationException {
        if (configuration == null) return;
        Iterator<String> ite = configuration.keys();


        while (ite.hasNext()) {
            String key = ite.next();
            Object value = configuration.opt(key);
            if (value != null) {
                validate(context, key, value.toString());
                targetObject.checkAndSetProperty(key, value);
            } else {
                Log.e(TAG, key + " is null");
            }

        }
    }

    private void setImageButton(Context context, ImageButton targetObject, JSONObject configuration) throws ConfigurationException {
        if (configuration == null) return;
        Iterator<String> ite = configuration.keys();


        while (ite.hasNext()) {
            String key = ite.next();
            Object value = configuration.opt(key);
            if (value != null) {
                validate(context, key, value.toString());
                targetObject.checkAndSetProperty(key, value);
            } else {
                Log.e(TAG, key + " is null");
            }

        }
    }

    private void setImage(Context context, Image targetObject, JSONObject configuration) throws ConfigurationException {
        if (configuration == null) return;
        Iterator<String> ite = configuration.keys();


        while (ite.hasNext()) {
            String key = ite.next();
            Object value = configuration.opt(key);

            if (value != null) {
                validate(context, key, value.toString());
                targetObject.checkAndSetProperty(key, value);
            } else {
                Log.e(TAG, key + " is null");
            }
        }
    }

    private void setLabel(Context context, Label targetObject, JSONObject configuration) throws ConfigurationException {
        if (configuration == null) return;
        Iterator<String> ite = configuration.keys();


        while (ite.hasNext()) {
            String key = ite.next();
            Object value = configuration.opt(key);
            if (value != null) {
                validate(context, key, value.toString());
                targetObject.checkAndSetProperty(key, value);
            } else {
                Log.e(TAG, key + " is null");
            }

        }
    }

    /**
     * The check is chosen by key name, case-insensitively, in a fixed order: color first, then
     * image, then the numeric rule. Because of this order, a key such as "imageColor" is checked
     * as a color.
     */
    private void validate(Context context, String key, String value) throws ConfigurationException {
        if (key.toLowerCase(Locale.ENGLISH).contains("color")) {
            try {
                // Accepts forms such as "#FF0000" or named colors; any value it cannot parse
                // becomes a ConfigurationException.
                Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                throw new ConfigurationException("Unknown Color : " + value);
            }
        } else if (key.toLowerCase(Locale.ENGLISH).contains("image")) {
            // getIdentifier returns 0 when no drawable of that name exists in the app package, and
            // that case is rejected.
            if (context.getResources().getIdentifier(value, "drawable", context.getPackageName()) <= 0) throw new ConfigurationException("Not found file in drawable directory : " + value);
        } else if (!(key.equals("text") || key.toLowerCase(Locale.ENGLISH).contains("style"))) {
            try {
                // Keys equal to text, or containing style, skip checking; any other value must be
                // a whole number, so "16" passes while "1.5" or "16px" fail.
                Integer.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ConfigurationException(key + " is not valid number format : " + value);
            }
        }

    }

}
