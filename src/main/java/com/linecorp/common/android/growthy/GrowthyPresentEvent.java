/*
 * Holds one present sent from one user to another and renders it as the JSON payload used for
 * tracking.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.type.PresentType;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyPresentEvent extends GrowthyEvent {
  private String mSenderUserId;
  private String mReceiverUserId;
  private PresentType mType;
  private String mContent;
  private String mTag;

  public GrowthyPresentEvent(String senderMid, String receiverMid, PresentType type, String content, String tag) {
    mSenderUserId = senderMid;
    mReceiverUserId = receiverMid;
    mType = type;
    mContent = content;
    mTag = tag;
  }

  public String getSenderUserId() {
    return mSenderUserId;
  }

  public String getReceiverUserId() {
    return mReceiverUserId;
  }

  public PresentType getPresentType() {
    return mType;
  }

  public String getContent() {
    return mContent;
  }

  public String getTag() {
    return mTag;
  }

  /**
   * The keys follow the payload format, not the field names: the sender goes to fromMid, the
   * receiver to toMid, and the present type to type as its getValue() result. Because of that
   * call, mType must be non-null here.
   */
  public JSONObject toJsonObject() throws JSONException {
    JSONObject payload = new JSONObject();
    payload.put("fromMid", mSenderUserId);
    payload.put("toMid", mReceiverUserId);
    payload.put("type", mType.getValue());
    payload.put("content", mContent);
    payload.put("tag", mTag);
    return payload;
  }
}
