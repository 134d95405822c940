package com.linecorp.pion.promotion.internal.ui;

/** A container whose corners and border the layout configuration sets. */
public interface CustomLayout {
    void setCornerRadius(int radiusDp);

    void setBorder(String color, int widthDp);
}
