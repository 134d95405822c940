/*
 * Carries one promotion's display data for a trigger, built either field by field or from a
 * Template plus caller-supplied timestamps. The promotion and trigger fields are final, so Lombok
 * gives them no setters and they stay fixed once set.
 */
package com.linecorp.pion.promotion.internal.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Builder
@Data
@AllArgsConstructor
public class PromotionData {
    private Boolean allowCache;
    private String channel;
    private String frame;
    private Long notShowClickedAt;
    private Long notShowUntil;
    private final String promotion;
    private Long receivedAt;
    private final String trigger;
    private String type;
    private String frameType;

    /**
     * Takes the cache flag, channel, promotion id, type, frame type and frame (from the template's
     * frame JSON) from the template; the three timestamps are stored exactly as passed.
     */
    public PromotionData(Template template, String trigger, Long notShowClickedAt,
                         Long notShowUntil, Long receivedAt) {
        this.allowCache = template.isAllowCache();
        this.channel = template.getChannel();
        this.frame = template.getFrameJson();
        this.notShowClickedAt = notShowClickedAt;
        this.notShowUntil = notShowUntil;
        this.promotion = template.getPromotionId();
        this.receivedAt = receivedAt;
        this.trigger = trigger;
        this.type = template.getType();
        this.frameType = template.getFrameType();
    }
}
