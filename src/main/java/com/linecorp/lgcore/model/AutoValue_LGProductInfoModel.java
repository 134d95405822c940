/*
 * Immutable record of four required strings describing a product: its id, currency, price and
 * display price. The constructor rejects null for each, and the accessors return the stored
 * values. equals, hashCode and toString all walk the four fields in the same declared order.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGProductInfoModel extends LGProductInfoModel {

    private final String productId;
    private final String currency;
    /**
     * Price is held as text, not as a number, so equals compares it character by character: "1.0"
     * and "1.00" count as different.
     */
    private final String price;
    private final String displayPrice;

    AutoValue_LGProductInfoModel(
            String productId,
            String currency,
            String price,
            String displayPrice) {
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
        if (displayPrice == null) {
            throw new NullPointerException("Null displayPrice");
        }
        this.displayPrice = displayPrice;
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
    public String displayPrice() {
        return displayPrice;
    }

    @Override
    public String toString() {
        return "LGProductInfoModel{"
                + "productId=" + productId + ", "
                + "currency=" + currency + ", "
                + "price=" + price + ", "
                + "displayPrice=" + displayPrice
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any LGProductInfoModel, not only this class, and reads the other side through
        // its accessors, so a different implementation can still compare equal.
        if (o instanceof LGProductInfoModel) {
            LGProductInfoModel that = (LGProductInfoModel) o;
            return (this.productId.equals(that.productId()))
                 && (this.currency.equals(that.currency()))
                 && (this.price.equals(that.price()))
                 && (this.displayPrice.equals(that.displayPrice()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in one field's hash. Int multiplication
        // wraps on overflow, which Java defines, and the field order fixes the result.
        int h = 1;
        h *= 1000003;
        h ^= this.productId.hashCode();
        h *= 1000003;
        h ^= this.currency.hashCode();
        h *= 1000003;
        h ^= this.price.hashCode();
        h *= 1000003;
        h ^= this.displayPrice.hashCode();
        return h;
    }

}
