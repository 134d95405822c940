/*
 * Text-bearing component filled one key-value pair at a time: the superclass handles its own keys
 * first, then matching text keys set this class's fields.
 */
package com.linecorp.pion.promotion.internal.model.layout;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Label extends Component {

    private String textStyle;
    private String textColor;
    private Integer textSize;
    private String text;

    @Override
    public void checkAndSetProperty(String key, Object value) {
        super.checkAndSetProperty(key, value);
        if (key.equals("textSize")) {
            // The value is parsed from its string form, so "14" or 14 both give 14; non-numeric
            // text throws NumberFormatException.
            setTextSize(Integer.valueOf(value.toString()));
        } else if (key.equals("textColor")) {
            setTextColor(value.toString());
        } else if (key.equals("textStyle")) {
            setTextStyle(value.toString());
        } else if (key.equals("text")) {
            setText(value.toString());
        }
    }

}
