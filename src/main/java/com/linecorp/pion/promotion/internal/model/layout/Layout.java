/*
 * Groups the named pieces of one screen (containers, a checkbox, three image buttons, and a title
 * label and image), with accessors, equality and toString generated by Lombok.
 */
package com.linecorp.pion.promotion.internal.model.layout;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Layout {

    private Container window;
    private Checkbox showCheckbox;
    private Container root;
    private Container webView;
    private Container header;
    private Container footer;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ImageButton goButton;
    private Label titleLabel;
    private Image titleImage;

}
