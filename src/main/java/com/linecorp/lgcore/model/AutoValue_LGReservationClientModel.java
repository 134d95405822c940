/*
 * Immutable record of ten required strings describing a reservation request, with app, product,
 * pricing, store, order, cpId, serviceUrlPass and remoteIp values. The constructor refuses null
 * for each argument in parameter order, and the accessors return the stored values unchanged.
 * equals, hashCode and toString each cover all ten fields, so two instances are equal only when
 * every field matches character for character.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGReservationClientModel extends LGReservationClientModel {

    private final String appId;
    private final String productId;
    private final String location;
    private final String currency;
    /**
     * price is text, so no numeric parsing or rounding happens here; "100" and "100.0" are
     * different values for equals and hashCode.
     */
    private final String price;
    private final String appStoreCode;
    private final String shopOrderId;
    private final String cpId;
    private final String serviceUrlPass;
    /**
     * remoteIp is stored as given with no address format check, so any non-null string is
     * accepted.
     */
    private final String remoteIp;

    AutoValue_LGReservationClientModel(
            String appId,
            String productId,
            String location,
            String currency,
            String price,
            String appStoreCode,
            String shopOrderId,
            String cpId,
            String serviceUrlPass,
            String remoteIp) {
        // Each argument is checked right before it is assigned. A failure therefore throws before
        // the constructor finishes, and the message names the first null argument in parameter
        // order.
        if (appId == null) {
            throw new NullPointerException("Null appId");
        }
        this.appId = appId;
        if (productId == null) {
            throw new NullPointerException("Null productId");
        }
        this.productId = productId;
        if (location == null) {
            throw new NullPointerException("Null location");
        }
        this.location = location;
        if (currency == null) {
            throw new NullPointerException("Null currency");
        }
        this.currency = currency;
        if (price == null) {
            throw new NullPointerException("Null price");
        }
        this.price = price;
        if (appStoreCode == null) {
            throw new NullPointerException("Null appStoreCode");
        }
        this.appStoreCode = appStoreCode;
        if (shopOrderId == null) {
            throw new NullPointerException("Null shopOrderId");
        }
        this.shopOrderId = shopOrderId;
        if (cpId == null) {
            throw new NullPointerException("Null cpId");
        }
        this.cpId = cpId;
        if (serviceUrlPass == null) {
            throw new NullPointerException("Null serviceUrlPass");
        }
        this.serviceUrlPass = serviceUrlPass;
        if (remoteIp == null) {
            throw new NullPointerException("Null remoteIp");
        }
        this.remoteIp = remoteIp;
    }

    @Override
    public String appId() {
        return appId;
    }

    @Override
    public String productId() {
        return productId;
    }

    @Override
    public String location() {
        return location;
    }

    @Override
    public String currency() {
        return currency;
    }

    @Override
    public String price() {
        return price;
    }

    @Override
    public String appStoreCode() {
        return appStoreCode;
    }

    @Override
    public String shopOrderId() {
        return shopOrderId;
    }

    @Override
    public String cpId() {
        return cpId;
    }

    @Override
    public String serviceUrlPass() {
        return serviceUrlPass;
    }

    @Override
    public String remoteIp() {
        return remoteIp;
    }

    @Override
    public String toString() {
        // The output lists all ten fields, serviceUrlPass and remoteIp included, in declaration
        // order, with values printed as raw strings without quotes.
        return "LGReservationClientModel{"
                + "appId=" + appId + ", "
                + "productId=" + productId + ", "
                + "location=" + location + ", "
                + "currency=" + currency + ", "
                + "price=" + price + ", "
                + "appStoreCode=" + appStoreCode + ", "
                + "shopOrderId=" + shopOrderId + ", "
                + "cpId=" + cpId + ", "
                + "serviceUrlPass=" + serviceUrlPass + ", "
                + "remoteIp=" + remoteIp
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false. Any
        // LGReservationClientModel implementation is accepted and is read through its accessors.
        if (o instanceof LGReservationClientModel) {
            LGReservationClientModel that = (LGReservationClientModel) o;
            return (this.appId.equals(that.appId()))
                 && (this.productId.equals(that.productId()))
                 && (this.location.equals(that.location()))
                 && (this.currency.equals(that.currency()))
                 && (this.price.equals(that.price()))
                 && (this.appStoreCode.equals(that.appStoreCode()))
                 && (this.shopOrderId.equals(that.shopOrderId()))
                 && (this.cpId.equals(that.cpId()))
                 && (this.serviceUrlPass.equals(that.serviceUrlPass()))
                 && (this.remoteIp.equals(that.remoteIp()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Field order matters here. Each earlier field's contribution is multiplied by 1000003
        // again for every later field, so the same string placed in appId gives a different
        // contribution than it would in productId. All arithmetic wraps on int overflow.
        int h = 1;
        h *= 1000003;
        h ^= this.appId.hashCode();
        h *= 1000003;
        h ^= this.productId.hashCode();
        h *= 1000003;
        h ^= this.location.hashCode();
        h *= 1000003;
        h ^= this.currency.hashCode();
        h *= 1000003;
        h ^= this.price.hashCode();
        h *= 1000003;
        h ^= this.appStoreCode.hashCode();
        h *= 1000003;
        h ^= this.shopOrderId.hashCode();
        h *= 1000003;
        h ^= this.cpId.hashCode();
        h *= 1000003;
        h ^= this.serviceUrlPass.hashCode();
        h *= 1000003;
        h ^= this.remoteIp.hashCode();
        return h;
    }

}
