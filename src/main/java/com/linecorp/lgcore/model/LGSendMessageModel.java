/*
 * A message to send: a list of userIds, a templateId and four string maps named msg, subMsg,
 * altMsg and linkMsg. create hands all six to the implementing class, and typeToken names the same
 * class for readers that build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public abstract class LGSendMessageModel {

    public abstract List<String> userIds();

    public abstract String templateId();

    public abstract Map<String, String> msg();

    public abstract Map<String, String> subMsg();

    public abstract Map<String, String> altMsg();

    public abstract Map<String, String> linkMsg();

    public static LGSendMessageModel create(List<String> userIds, String templateId, Map<String, String> msg, Map<String, String> subMsg, Map<String, String> altMsg, Map<String, String> linkMsg) {
        return new AutoValue_LGSendMessageModel(userIds, templateId, msg, subMsg, altMsg, linkMsg);
    }

    public static Type typeToken() {
        return AutoValue_LGSendMessageModel.class;
    }
}
