/*
 * Holds the shared constants of the present module: a default server timeout, a map from operation
 * name to relative API path, status codes for locally built responses, the JSON content-type
 * header pair, and a version accessor.
 */
package com.linecorp.game.present.android.constant;

import com.linecorp.game.commons.android.Version;

import java.util.HashMap;
import java.util.Map;

public class PresentConstants {

  public static final Long DEFAULT_SERVER_TIMEOUT = 10000l;

  /**
   * Filled once by the static block below. Keys are operation names such as "sendPresent"; values
   * are relative paths. Only the metadata path ends in a slash.
   */
  public static final Map<String, String> apiPath = new HashMap<>();
  static {
            //key                    //value
    apiPath.put("sendPresent",       "Present/1.0/sent");
    apiPath.put("getPendingCount",   "Present/1.0/pending/count");
    apiPath.put("getPresentMetaData","Present/1.0/metadata/");
    apiPath.put("getPendingList",    "Present/1.0/box");
    apiPath.put("acceptPresent",     "Present/1.0/pending");
  }

  public static final String PREF_PRESENT_NAME_KEY = "currentPresentUser";

  public static final Long HTTP_OK = 200L;
  public static final Long ERROR_NETWORK_UNREACHABLE = 6000L;
  public static final Long ERROR_CLIENT_INTERNAL = 6001L;
  /**
   * PresentCore uses this as the HTTP code of the responses it builds itself when a parameter is
   * rejected and no request is sent.
   */
  public static final Long HTTP_CODE_EMPTY_DEFAULT = 0x4E1FL;

  // Local response definitions
  public static final Long ERROR_INVALID_PARAMETER = 0x20010L;  // should be invalid parameter or null
  /**
   * PresentCore passes this to every response listener as the error code for a reply that carries
   * no data.
   */
  public static final Long ERROR_RECEIVED_EMPTY_DATA = 0x20011L;    // should be data or entry not found

  // HTTP request header
  public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
  public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

  /**
   * Delegates to the shared commons Version, which PresentCore's constructor logs.
   */
  public static final String getVersion() {
    return Version.getVersion();
  }
}
