/*
 * Ten strings of a reservation: app, product, location, currency, price, store code, shop order,
 * cpId, serviceUrlPass and remoteIp. create takes them by position in exactly that order, so two
 * swapped String arguments compile and go unnoticed; no typeToken is offered.
 */
package com.linecorp.lgcore.model;

public abstract class LGReservationClientModel {

    public abstract String appId();

    public abstract String productId();

    public abstract String location();

    public abstract String currency();

    public abstract String price();

    public abstract String appStoreCode();

    public abstract String shopOrderId();

    public abstract String cpId();

    public abstract String serviceUrlPass();

    public abstract String remoteIp();

    public static LGReservationClientModel create(String appId, String productId, String location, String currency, String price, String appStoreCode, String shopOrderId, String cpId, String serviceUrlPass, String remoteIp) {
        return new AutoValue_LGReservationClientModel(appId, productId, location, currency, price, appStoreCode, shopOrderId, cpId, serviceUrlPass, remoteIp);
    }
}
