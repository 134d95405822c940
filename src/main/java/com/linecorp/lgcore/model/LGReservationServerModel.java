/*
 * Has the same fields as LGReservationClientModel plus a userHash placed second, right after
 * appId. create takes eleven strings by position, so an argument list copied from the client
 * model's create shifts every value after appId by one place unless userHash is inserted, and the
 * compiler cannot catch this because all of them are String.
 */
package com.linecorp.lgcore.model;

public abstract class LGReservationServerModel {

    public abstract String appId();

    public abstract String userHash();

    public abstract String productId();

    public abstract String location();

    public abstract String currency();

    public abstract String price();

    public abstract String appStoreCode();

    public abstract String shopOrderId();

    public abstract String cpId();

    public abstract String serviceUrlPass();

    public abstract String remoteIp();

    public static LGReservationServerModel create(String appId, String userHash, String productId, String location, String currency, String price, String appStoreCode, String shopOrderId, String cpId, String serviceUrlPass, String remoteIp) {
        return new AutoValue_LGReservationServerModel(appId, userHash, productId, location, currency, price, appStoreCode, shopOrderId, cpId, serviceUrlPass, remoteIp);
    }
}
