/*
 * Holds the layout and styling settings of a promotion frame: paddings, margins, sizes, colours,
 * image references, a title, a checkbox flag and a link object. An instance is built either
 * through the Lombok builder and constructors, or by parsing a JSON string. The parsing
 * constructor reads each field independently under the JSON key of the same name, so the order of
 * its assignments does not matter.
 */
package com.linecorp.pion.promotion.internal.model;

import static com.linecorp.pion.promotion.internal.util.JsonHelper.getInteger;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's builder needs the all-args constructor declared here, because the class already has
 * explicit constructors and so Lombok would not generate one for the builder.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Frame {

    /**
     * The numeric settings are boxed Integers rather than ints, so they can hold null as well as a
     * number.
     */
    private Integer backgroundPaddingLeft;
    private Integer backgroundPaddingTop;
    private Integer backgroundPaddingRight;
    private Integer backgroundPaddingBottom;
    private String frameBackgroundColor;
    private Integer backgroundMarginLeft;
    private Integer backgroundMarginTop;
    private Integer backgroundMarginRight;
    private Integer backgroundMarginBottom;
    private String headerBackgroundColor;
    private String backgroundImage;
    private String footerBackgroundImage;
    private String checkboxTextColor;
    private String checkboxCheckedImage;
    private String checkboxUncheckedImage;
    private Integer checkMarginLeft;
    private Integer checkboxImageWidth;
    private Integer checkboxImageHeight;
    private Integer closeMarginRight;
    private Integer closeMarginTop;
    private String closeButtonImage;
    private Integer closeButtonImageWidth;
    private Integer closeButtonImageHeight;
    private String goButtonImage;
    private Integer goMarginRight;
    private Integer goMarginTop;
    private Integer goMarginBottom;
    private Integer goButtonImageWidth;
    private Integer goButtonImageHeight;
    private Integer headerDividerHeight;
    private String headerDividerImage;
    private Integer headerMarginBottom;
    private Integer headerPaddingBottom;
    private Integer headerPaddingTop;
    private Integer footerMarginTop;
    private String titleTextColor;
    private String titleText;
    private String titleImage;
    private Integer titleImageHeight;
    private String backButtonImage;
    private Integer backMarginLeft;
    private String windowBackgroundColor;
    /**
     * A primitive boolean, so it is false unless it is set explicitly.
     */
    private boolean hideCheckbox;
    /**
     * Kept as a raw JSON object rather than a typed model, so its keys are interpreted by whatever
     * code reads it.
     */
    private JSONObject goLink;

    /**
     * Every field of the class is assigned here. Malformed JSON text makes the JSONObject
     * constructor throw JSONException before any field is set. Integers go through the shared
     * getInteger helper, while strings, the flag and the link use org.json's opt accessors, which
     * fall back to defaults instead of throwing when a key is absent.
     */
    public Frame(String frameJsonString) throws JSONException {
        final JSONObject jsonObjectFrame = new JSONObject(frameJsonString);

        goMarginRight = getInteger(jsonObjectFrame, "goMarginRight");
        backgroundPaddingLeft = getInteger(jsonObjectFrame, "backgroundPaddingLeft");
        backgroundPaddingTop = getInteger(jsonObjectFrame, "backgroundPaddingTop");
        backgroundPaddingRight = getInteger(jsonObjectFrame, "backgroundPaddingRight");
        backgroundPaddingBottom = getInteger(jsonObjectFrame, "backgroundPaddingBottom");
        // optString returns an empty string rather than null for an absent key, so string fields
        // filled by this constructor are non-null. For example, input {"goMarginRight":12} leaves
        // titleText as an empty string.
        footerBackgroundImage = jsonObjectFrame.optString("footerBackgroundImage");
        checkboxTextColor = jsonObjectFrame.optString("checkboxTextColor");
        frameBackgroundColor = jsonObjectFrame.optString("frameBackgroundColor");
        checkMarginLeft = getInteger(jsonObjectFrame, "checkMarginLeft");
        backgroundImage = jsonObjectFrame.optString("backgroundImage");
        closeMarginRight = getInteger(jsonObjectFrame, "closeMarginRight");
        checkboxCheckedImage = jsonObjectFrame.optString("checkboxCheckedImage");
        checkboxUncheckedImage = jsonObjectFrame.optString("checkboxUncheckedImage");
        goButtonImage = jsonObjectFrame.optString("goButtonImage");
        goMarginTop = getInteger(jsonObjectFrame, "goMarginTop");
        closeButtonImage = jsonObjectFrame.optString("closeButtonImage");
        goMarginBottom = getInteger(jsonObjectFrame, "goMarginBottom");
        titleTextColor = jsonObjectFrame.optString("titleTextColor");
        backButtonImage = jsonObjectFrame.optString("backButtonImage");
        headerMarginBottom = getInteger(jsonObjectFrame, "headerMarginBottom");
        headerPaddingBottom = getInteger(jsonObjectFrame, "headerPaddingBottom");
        titleText = jsonObjectFrame.optString("titleText");
        windowBackgroundColor = jsonObjectFrame.optString("windowBackgroundColor");
        headerDividerImage = jsonObjectFrame.optString("headerDividerImage");
        headerBackgroundColor = jsonObjectFrame.optString("headerBackgroundColor");
        closeMarginTop = getInteger(jsonObjectFrame, "closeMarginTop");
        headerPaddingTop = getInteger(jsonObjectFrame, "headerPaddingTop");
        backMarginLeft = getInteger(jsonObjectFrame, "backMarginLeft");
        titleImage = jsonObjectFrame.optString("titleImage");
        // optBoolean yields false when the key is absent or its value cannot be read as a boolean,
        // so a missing "hideCheckbox" shows the checkbox setting as false.
        hideCheckbox = jsonObjectFrame.optBoolean("hideCheckbox");
        // optJSONObject returns null when the key is absent or its value is not a JSON object, so
        // goLink may be null after parsing.
        goLink = jsonObjectFrame.optJSONObject("goLink");
        backgroundMarginLeft = getInteger(jsonObjectFrame, "backgroundMarginLeft");
        backgroundMarginTop = getInteger(jsonObjectFrame, "backgroundMarginTop");
        backgroundMarginRight = getInteger(jsonObjectFrame, "backgroundMarginRight");
        backgroundMarginBottom = getInteger(jsonObjectFrame, "backgroundMarginBottom");
        closeButtonImageWidth = getInteger(jsonObjectFrame, "closeButtonImageWidth");
        closeButtonImageHeight = getInteger(jsonObjectFrame, "closeButtonImageHeight");
        checkboxImageWidth = getInteger(jsonObjectFrame, "checkboxImageWidth");
        checkboxImageHeight = getInteger(jsonObjectFrame, "checkboxImageHeight");
        goButtonImageWidth = getInteger(jsonObjectFrame, "goButtonImageWidth");
        goButtonImageHeight = getInteger(jsonObjectFrame, "goButtonImageHeight");
        footerMarginTop = getInteger(jsonObjectFrame, "footerMarginTop");
        titleImageHeight = getInteger(jsonObjectFrame, "titleImageHeight");
        headerDividerHeight = getInteger(jsonObjectFrame, "headerDividerHeight");
    }
}
