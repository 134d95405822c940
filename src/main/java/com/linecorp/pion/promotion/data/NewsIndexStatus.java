/*
 * Immutable, builder-made record of a template's id and name with its total, new and unread-new
 * content counts.
 */
package com.linecorp.pion.promotion.data;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class NewsIndexStatus {
    private final String templateId;
    private final String name;
    private final int contentCountOfTotal;
    private final int contentCountOfNew;
    private final int contentCountOfUnreadNew;
}
