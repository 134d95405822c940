/*
 * Base layout model holding padding, margin, width and height, all defaulting to 0.
 * checkAndSetProperty maps a property name and a loosely typed value onto the matching setter.
 * Subclasses call it before checking their own names.
 */
package com.linecorp.pion.promotion.internal.model.layout;

import lombok.Data;

@Data
public class Component {
    private Integer paddingLeft = 0;
    private Integer paddingRight = 0;
    private Integer paddingTop = 0;
    private Integer paddingBottom = 0;

    private Integer marginLeft = 0;
    private Integer marginRight = 0;
    private Integer marginTop = 0;
    private Integer marginBottom = 0;

    private Integer width = 0;
    private Integer height = 0;

    /**
     * Compares names case-sensitively and silently ignores unknown ones, which lets subclasses
     * pass every property through here first. A null name, or a null value for a matched name,
     * throws NullPointerException.
     */
    public void checkAndSetProperty(String propertyName, Object value) {
        if (propertyName.equals("marginRight")) {
            // Going through toString accepts Integer or numeric String values, but a Double such
            // as 8.0 becomes "8.0" and fails with NumberFormatException.
            this.setMarginRight(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("marginLeft")) {
            this.setMarginLeft(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("marginTop")) {
            this.setMarginTop(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("marginBottom")) {
            this.setMarginBottom(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("paddingLeft")) {
            this.setPaddingLeft(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("paddingRight")) {
            this.setPaddingRight(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("paddingTop")) {
            this.setPaddingTop(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("paddingBottom")) {
            this.setPaddingBottom(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("width")) {
            this.setWidth(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("height")) {
            this.setHeight(Integer.valueOf(value.toString()));
        }
    }
}
