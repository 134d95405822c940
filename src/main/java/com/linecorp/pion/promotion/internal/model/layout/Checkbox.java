/*
 * Layout model for a checkbox. It adds text styling and checked and unchecked image names to the
 * box properties of Component.
 */
package com.linecorp.pion.promotion.internal.model.layout;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Checkbox extends Component {
    private Integer textSize;
    private String textColor;
    private String textStyle;
    private String checkedImage;
    private String uncheckedImage;

    @Override
    public void checkAndSetProperty(String propertyName, Object value) {
        // Runs first so that Component applies the margin, padding and size names. Names matched
        // by neither class are ignored.
        super.checkAndSetProperty(propertyName, value);
        if (propertyName.equals("textSize")) {
            // Parses the value's text, so 14 and "14" both give 14, while "14.5" throws
            // NumberFormatException.
            this.setTextSize(Integer.valueOf(value.toString()));
        }
        else if (propertyName.equals("textColor")) {
            this.setTextColor(value.toString());
        }
        else if (propertyName.equals("textStyle")) {
            this.setTextStyle(value.toString());
        }
        else if (propertyName.equals("checkedImage")) {
            this.setCheckedImage(value.toString());
        }
        else if (propertyName.equals("uncheckedImage")) {
            this.setUncheckedImage(value.toString());
        }
    }
}
