/*
 * Same shape as Image but a separate type: the box properties from Component plus an image string
 * taken from the "image" property.
 */
package com.linecorp.pion.promotion.internal.model.layout;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ImageButton extends Component {
    private String image;

    @Override
    public void checkAndSetProperty(String propertyName, Object value) {
        super.checkAndSetProperty(propertyName, value);
        if (propertyName.equals("image")) {
            this.setImage(value.toString());
        }
    }
}
