/*
 * Immutable request holding four required strings for a product, its currency, its price and a
 * shop order id, plus a required Integer modelType. The constructor rejects null for each. equals
 * and hashCode compare and mix all five by value, and toString prints them in the same order.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGReserveReqModel extends LGReserveReqModel {

    private final String productId;
    private final String currency;
    private final String price;
    private final String shopOrderId;
    /**
     * modelType is boxed, so a caller can pass null, and the constructor rejects it. No set of
     * allowed values is checked, so any int is kept.
     */
    private final Integer modelType;

    AutoValue_LGReserveReqModel(
            String productId,
            String currency,
            String price,
            String shopOrderId,
            Integer modelType) {
        if (productId == null) {
            throw new NullPointerException("Null productId");
        }
        this.productId = productId;
        if (currency == null) {
            throw new NullPointerException("Null currency");
        }
        this.currency = currency;
        if (price == null) {
            throw new NullPointerException("Null price");
        }
        this.price = price;
        if (shopOrderId == null) {
            throw new NullPointerException("Null shopOrderId");
        }
        this.shopOrderId = shopOrderId;
        // This is the last check, so a null modelType is reported only when all four strings are
        // non-null.
        if (modelType == null) {
            throw new NullPointerException("Null modelType");
        }
        this.modelType = modelType;
    }

    @Override
    public String productId() {
        return productId;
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
    public String shopOrderId() {
        return shopOrderId;
    }

    @Override
    public Integer modelType() {
        return modelType;
    }

    @Override
    public String toString() {
        return "LGReserveReqModel{"
                + "productId=" + productId + ", "
                + "currency=" + currency + ", "
                + "price=" + price + ", "
                + "shopOrderId=" + shopOrderId + ", "
                + "modelType=" + modelType
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGReserveReqModel) {
            LGReserveReqModel that = (LGReserveReqModel) o;
            // modelType is compared with Integer.equals, by numeric value, so two separately boxed
            // 500s still match, unlike == on Integer objects outside the small cached range of
            // -128 to 127.
            return (this.productId.equals(that.productId()))
                 && (this.currency.equals(that.currency()))
                 && (this.price.equals(that.price()))
                 && (this.shopOrderId.equals(that.shopOrderId()))
                 && (this.modelType.equals(that.modelType()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // modelType's hash is its int value, so a modelType of 2 XORs in exactly 2 in the last
        // round, after every string field has been mixed in.
        int h = 1;
        h *= 1000003;
        h ^= this.productId.hashCode();
        h *= 1000003;
        h ^= this.currency.hashCode();
        h *= 1000003;
        h ^= this.price.hashCode();
        h *= 1000003;
        h ^= this.shopOrderId.hashCode();
        h *= 1000003;
        h ^= this.modelType.hashCode();
        return h;
    }

}
