/*
 * Links a trigger id to one promotion's template data, plus a last-access timestamp and a hide
 * flag. The Template-based constructor flattens a template into fields, and getTemplate rebuilds a
 * Template from those same fields. The no-args constructor leaves allowCache false and the other
 * fields null.
 */
package com.linecorp.pion.promotion.internal.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PromotionTrigger {
    private String triggerId;
    private String promotionId;
    private String channel;
    private boolean allowCache;
    private String type;
    private String frame;
    private Long lastAccessTimestamp;
    private Boolean hide;

    /**
     * Copies five template values; the frame is read from the template's frame JSON.
     */
    public PromotionTrigger(String triggerId, Template template, Long lastAccessTimestamp, Boolean hide) {
        this.triggerId = triggerId;
        this.promotionId = template.getPromotionId();
        this.channel = template.getChannel();
        this.allowCache = template.isAllowCache();
        this.type = template.getType();
        this.frame = template.getFrameJson();
        this.lastAccessTimestamp = lastAccessTimestamp;
        this.hide = hide;
    }

    /**
     * Builds a new Template on each call from the five stored values, with the frame passed back
     * as frame JSON; builder fields not set here keep the builder's defaults.
     */
    public Template getTemplate() {
        return Template.builder()
                .promotionId(promotionId)
                .channel(channel)
                .allowCache(allowCache)
                .type(type)
                .frameJson(frame)
                .build();
    }
}
