/*
 * Immutable response body that pairs a required Boolean success flag with a required Gson
 * JsonObject payload. Equality and hashing follow the same field-by-field pattern as the request
 * body. Two responses match when their flags hold the same value and their JsonObjects are equal
 * under Gson's content-based equality.
 */
package com.linecorp.game.pushadapter.android.http.domain;

import com.google.gson.JsonObject;

final class AutoValue_ResRegisterBody extends ResRegisterBody {

  private final Boolean success;
  private final JsonObject data;

  AutoValue_ResRegisterBody(
      Boolean success,
      JsonObject data) {
    if (success == null) {
      throw new NullPointerException("Null success");
    }
    this.success = success;
    if (data == null) {
      throw new NullPointerException("Null data");
    }
    this.data = data;
  }

  @Override
  public Boolean success() {
    return success;
  }

  @Override
  public JsonObject data() {
    return data;
  }

  @Override
  public String toString() {
    return "ResRegisterBody{"
        + "success=" + success + ", "
        + "data=" + data
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ResRegisterBody) {
      ResRegisterBody that = (ResRegisterBody) o;
      // Boolean.equals compares the wrapped values, so two distinct Boolean objects that both hold
      // true count as equal.
      return (this.success.equals(that.success()))
           && (this.data.equals(that.data()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.success.hashCode();
    h *= 1000003;
    h ^= this.data.hashCode();
    return h;
  }

}
