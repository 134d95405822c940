/*
 * A Layout with no members of its own; only its type sets it apart.
 */
package com.linecorp.pion.promotion.internal.model;

import com.linecorp.pion.promotion.internal.model.layout.Layout;

public class Board extends Layout {
}
