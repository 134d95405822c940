/*
 * Layout model for a box with a background color or image, a border width and color, and rounded
 * corners. Numeric fields start at 0 and string fields at null.
 */
package com.linecorp.pion.promotion.internal.model.layout;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Container extends Component {
    private String borderColor;
    private Integer border = 0;
    private Integer cornerRadius = 0;
    private String backgroundColor;
    private String backgroundImage;

    @Override
    public void checkAndSetProperty(String propertyName, Object value) {
        // Component handles the box properties first. Only the five names below are added here,
        // and none of them overlaps the base set.
        super.checkAndSetProperty(propertyName, value);
        if (propertyName.equals("backgroundColor")) {
            this.setBackgroundColor(value.toString());
        }
        else if (propertyName.equals("backgroundImage")) {
            this.setBackgroundImage(value.toString());
        }
        else if (propertyName.equals("cornerRadius")) {
            // Parsed as in Component, so "4.5" throws NumberFormatException.
            this.setCornerRadius(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("border")) {
            this.setBorder(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("borderColor")) {
            this.setBorderColor(value.toString());
        }
    }
}
