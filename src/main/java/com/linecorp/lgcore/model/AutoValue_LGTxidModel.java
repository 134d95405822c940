/*
 * Immutable wrapper around one non-null txid string, whose equals, hashCode and toString all
 * depend on that string alone; a null txid is refused with NullPointerException.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGTxidModel extends LGTxidModel {

  private final String txid;

  AutoValue_LGTxidModel(String txid) {
    if (txid == null) {
      throw new NullPointerException("Null txid");
    }
    this.txid = txid;
  }

  @Override public String txid() {
    return txid;
  }

  @Override public String toString() {
    return "LGTxidModel{"
         + "txid=" + txid
        + "}";
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LGTxidModel with the same txid counts as equal.
    if (o instanceof LGTxidModel) {
      LGTxidModel that = (LGTxidModel) o;
      return (this.txid.equals(that.txid()));
    }
    return false;
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= txid.hashCode();
    return h;
  }

}
