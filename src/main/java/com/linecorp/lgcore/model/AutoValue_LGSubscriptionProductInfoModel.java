/*
 * Immutable pair of product id and receipt for LGSubscriptionProductInfoModel; the constructor
 * throws NullPointerException for either null argument, naming it, and equals and hashCode are
 * derived from exactly these two strings.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGSubscriptionProductInfoModel extends LGSubscriptionProductInfoModel {

    private final String productId;
    private final String receipt;

    AutoValue_LGSubscriptionProductInfoModel(
        String productId,
        String receipt) {
        if (productId == null) {
            throw new NullPointerException("Null productId");
        }
        this.productId = productId;
        if (receipt == null) {
            throw new NullPointerException("Null receipt");
        }
        this.receipt = receipt;
    }

    @Override
    public String productId() {
        return productId;
    }

    @Override
    public String receipt() {
        return receipt;
    }

    @Override
    public String toString() {
        return "LGSubscriptionProductInfoModel{"
             + "productId=" + productId + ", "
             + "receipt=" + receipt
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGSubscriptionProductInfoModel) {
            LGSubscriptionProductInfoModel that = (LGSubscriptionProductInfoModel) o;
            return (this.productId.equals(that.productId()))
                 && (this.receipt.equals(that.receipt()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starting from 1, each field multiplies the running value by 1000003 and XORs in the
        // field's hash, with int overflow wrapping; order matters, so swapping the productId and
        // receipt values gives a different hash.
        int h = 1;
        h *= 1000003;
        h ^= productId.hashCode();
        h *= 1000003;
        h ^= receipt.hashCode();
        return h;
    }
}
