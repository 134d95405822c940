/*
 * Immutable record of one purchase reservation, made of ten required string fields covering order,
 * user, app, product, pricing, location and registration details. Construction fails fast on the
 * first null argument. After that the values never change, so instances can be shared and used as
 * map keys. equals, hashCode and toString each use all ten fields in declaration order.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGPurchaseReservationModel extends LGPurchaseReservationModel {

    private final String orderId;
    private final String userHash;
    private final String appId;
    private final String appStoreCode;
    private final String productId;
    /**
     * level, price and registered are plain text like the other fields. No format or numeric check
     * is applied, so any non-null string is accepted, including an empty one.
     */
    private final String level;
    private final String price;
    private final String location;
    private final String currency;
    private final String registered;

    AutoValue_LGPurchaseReservationModel(
            String orderId,
            String userHash,
            String appId,
            String appStoreCode,
            String productId,
            String level,
            String price,
            String location,
            String currency,
            String registered) {
        // The ten null checks run in parameter order and stop at the first failure, so the
        // NullPointerException message names only the earliest null argument and later arguments
        // are not inspected.
        if (orderId == null) {
            throw new NullPointerException("Null orderId");
        }
        this.orderId = orderId;
        if (userHash == null) {
            throw new NullPointerException("Null userHash");
        }
        this.userHash = userHash;
        if (appId == null) {
            throw new NullPointerException("Null appId");
        }
        this.appId = appId;
        if (appStoreCode == null) {
            throw new NullPointerException("Null appStoreCode");
        }
        this.appStoreCode = appStoreCode;
        if (productId == null) {
            throw new NullPointerException("Null productId");
        }
        this.productId = productId;
        if (level == null) {
            throw new NullPointerException("Null level");
        }
        this.level = level;
        if (price == null) {
            throw new NullPointerException("Null price");
        }
        this.price = price;
        if (location == null) {
            throw new NullPointerException("Null location");
        }
        this.location = location;
        if (currency == null) {
            throw new NullPointerException("Null currency");
        }
        this.currency = currency;
        if (registered == null) {
            throw new NullPointerException("Null registered");
        }
        this.registered = registered;
    }

    @Override
    public String orderId() {
        return orderId;
    }

    @Override
    public String userHash() {
        return userHash;
    }

    @Override
    public String appId() {
        return appId;
    }

    @Override
    public String appStoreCode() {
        return appStoreCode;
    }

    @Override
    public String productId() {
        return productId;
    }

    @Override
    public String level() {
        return level;
    }

    @Override
    public String price() {
        return price;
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
    public String registered() {
        return registered;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order between braces, for example
        // LGPurchaseReservationModel{orderId=A1, userHash=..., ...}. Strings appear without
        // quotes, so an empty value shows as nothing after the equals sign.
        return "LGPurchaseReservationModel{"
                + "orderId=" + orderId + ", "
                + "userHash=" + userHash + ", "
                + "appId=" + appId + ", "
                + "appStoreCode=" + appStoreCode + ", "
                + "productId=" + productId + ", "
                + "level=" + level + ", "
                + "price=" + price + ", "
                + "location=" + location + ", "
                + "currency=" + currency + ", "
                + "registered=" + registered
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGPurchaseReservationModel) {
            LGPurchaseReservationModel that = (LGPurchaseReservationModel) o;
            // The && chain stops at the first field that differs. Every field on this side is
            // non-null by construction, so calling equals on it cannot throw, and a null from the
            // other side's accessor simply yields false.
            return (this.orderId.equals(that.orderId()))
                 && (this.userHash.equals(that.userHash()))
                 && (this.appId.equals(that.appId()))
                 && (this.appStoreCode.equals(that.appStoreCode()))
                 && (this.productId.equals(that.productId()))
                 && (this.level.equals(that.level()))
                 && (this.price.equals(that.price()))
                 && (this.location.equals(that.location()))
                 && (this.currency.equals(that.currency()))
                 && (this.registered.equals(that.registered()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starting at 1, each of the ten rounds multiplies by 1000003 and then XORs in one field's
        // hash. Trace for a first field whose hash is 97: 1 * 1000003 = 1000003, and 1000003 ^ 97
        // = 999970. Later rounds overflow int and wrap modulo 2^32.
        int h = 1;
        h *= 1000003;
        h ^= this.orderId.hashCode();
        h *= 1000003;
        h ^= this.userHash.hashCode();
        h *= 1000003;
        h ^= this.appId.hashCode();
        h *= 1000003;
        h ^= this.appStoreCode.hashCode();
        h *= 1000003;
        h ^= this.productId.hashCode();
        h *= 1000003;
        h ^= this.level.hashCode();
        h *= 1000003;
        h ^= this.price.hashCode();
        h *= 1000003;
        h ^= this.location.hashCode();
        h *= 1000003;
        h ^= this.currency.hashCode();
        h *= 1000003;
        h ^= this.registered.hashCode();
        return h;
    }

}
