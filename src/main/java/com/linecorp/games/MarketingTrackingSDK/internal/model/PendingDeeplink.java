/*
 * Holds a deeplink Uri with a pending flag; Lombok generates accessors, a builder and a
 * package-private all-args constructor.
 */
package com.linecorp.games.MarketingTrackingSDK.internal.model;

import android.net.Uri;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;

@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
public class PendingDeeplink {

    Uri deeplink;
    boolean isPending;

}
