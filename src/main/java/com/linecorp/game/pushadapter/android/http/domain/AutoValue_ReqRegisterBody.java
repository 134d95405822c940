/*
 * Immutable value holder for the six string fields of a register request body. The constructor
 * rejects any null argument, and the accessors, toString, equals and hashCode all read the same
 * final fields. Because equals reads the other side through ReqRegisterBody's accessors, an
 * instance of a different ReqRegisterBody subclass compares equal when all six values match.
 */
package com.linecorp.game.pushadapter.android.http.domain;

final class AutoValue_ReqRegisterBody extends ReqRegisterBody {

  private final String appId;
  private final String deviceId;
  private final String mid;
  private final String notifySvc;
  private final String countryCd;
  private final String langCd;

  AutoValue_ReqRegisterBody(
      String appId,
      String deviceId,
      String mid,
      String notifySvc,
      String countryCd,
      String langCd) {
    // The fields are checked in parameter order, so the first null decides the message: with both
    // deviceId and mid null, the exception says "Null deviceId".
    if (appId == null) {
      throw new NullPointerException("Null appId");
    }
    this.appId = appId;
    if (deviceId == null) {
      throw new NullPointerException("Null deviceId");
    }
    this.deviceId = deviceId;
    if (mid == null) {
      throw new NullPointerException("Null mid");
    }
    this.mid = mid;
    if (notifySvc == null) {
      throw new NullPointerException("Null notifySvc");
    }
    this.notifySvc = notifySvc;
    if (countryCd == null) {
      throw new NullPointerException("Null countryCd");
    }
    this.countryCd = countryCd;
    if (langCd == null) {
      throw new NullPointerException("Null langCd");
    }
    this.langCd = langCd;
  }

  @Override
  public String appId() {
    return appId;
  }

  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public String mid() {
    return mid;
  }

  @Override
  public String notifySvc() {
    return notifySvc;
  }

  @Override
  public String countryCd() {
    return countryCd;
  }

  @Override
  public String langCd() {
    return langCd;
  }

  @Override
  public String toString() {
    // Values are joined unquoted, so a value that itself contains ", " cannot be told apart from a
    // field separator in this output.
    return "ReqRegisterBody{"
        + "appId=" + appId + ", "
        + "deviceId=" + deviceId + ", "
        + "mid=" + mid + ", "
        + "notifySvc=" + notifySvc + ", "
        + "countryCd=" + countryCd + ", "
        + "langCd=" + langCd
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReqRegisterBody) {
      ReqRegisterBody that = (ReqRegisterBody) o;
      // This side's fields cannot be null after construction, so calling equals on them cannot
      // throw. The && chain stops at the first field that differs.
      return (this.appId.equals(that.appId()))
           && (this.deviceId.equals(that.deviceId()))
           && (this.mid.equals(that.mid()))
           && (this.notifySvc.equals(that.notifySvc()))
           && (this.countryCd.equals(that.countryCd()))
           && (this.langCd.equals(that.langCd()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash, letting int overflow
    // wrap. For example, the first step turns 1 into 1000003 before appId is mixed in. Equal field
    // values always give equal hashes, which keeps hashCode consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= this.appId.hashCode();
    h *= 1000003;
    h ^= this.deviceId.hashCode();
    h *= 1000003;
    h ^= this.mid.hashCode();
    h *= 1000003;
    h ^= this.notifySvc.hashCode();
    h *= 1000003;
    h ^= this.countryCd.hashCode();
    h *= 1000003;
    h ^= this.langCd.hashCode();
    return h;
  }

}
