package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.games.MarketingTrackingSDK.internal.exception.NotFoundException;

/** The marketing tracking SDK's NotFoundException under the name the promotion SDK uses. */
public class ResourceNotFoundException extends NotFoundException {
    public ResourceNotFoundException() {
    }
}
