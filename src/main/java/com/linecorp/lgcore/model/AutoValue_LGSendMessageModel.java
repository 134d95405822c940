/*
 * Holder with final fields for a message send: a list of user ids, a template id and four
 * string-to-string maps. The constructor rejects any null argument but stores the list and maps
 * exactly as passed, so the instance shares them with the caller. equals and hashCode delegate to
 * the collections' own equality, so their content, not their identity, decides matches.
 */
package com.linecorp.lgcore.model;

import java.util.List;
import java.util.Map;

final class AutoValue_LGSendMessageModel extends LGSendMessageModel {

    /**
     * The reference is shared, so adding or removing ids through the caller's list after
     * construction changes this instance's equals and hashCode results. Mutate the list only
     * before the instance goes into a hash-based collection.
     */
    private final List<String> userIds;
    private final String templateId;
    private final Map<String, String> msg;
    private final Map<String, String> subMsg;
    private final Map<String, String> altMsg;
    private final Map<String, String> linkMsg;

    AutoValue_LGSendMessageModel(
            List<String> userIds,
            String templateId,
            Map<String, String> msg,
            Map<String, String> subMsg,
            Map<String, String> altMsg,
            Map<String, String> linkMsg) {
        // Only null is rejected; an empty userIds list or an empty map is accepted.
        if (userIds == null) {
            throw new NullPointerException("Null userIds");
        }
        this.userIds = userIds;
        if (templateId == null) {
            throw new NullPointerException("Null templateId");
        }
        this.templateId = templateId;
        if (msg == null) {
            throw new NullPointerException("Null msg");
        }
        this.msg = msg;
        if (subMsg == null) {
            throw new NullPointerException("Null subMsg");
        }
        this.subMsg = subMsg;
        if (altMsg == null) {
            throw new NullPointerException("Null altMsg");
        }
        this.altMsg = altMsg;
        if (linkMsg == null) {
            throw new NullPointerException("Null linkMsg");
        }
        this.linkMsg = linkMsg;
    }

    @Override
    public List<String> userIds() {
        return userIds;
    }

    @Override
    public String templateId() {
        return templateId;
    }

    @Override
    public Map<String, String> msg() {
        return msg;
    }

    @Override
    public Map<String, String> subMsg() {
        return subMsg;
    }

    @Override
    public Map<String, String> altMsg() {
        return altMsg;
    }

    @Override
    public Map<String, String> linkMsg() {
        return linkMsg;
    }

    /**
     * Collections print through their own toString, so a list shows as [u1, u2] and a map as
     * {key=value}, nested inside the braces.
     */
    @Override
    public String toString() {
        return "LGSendMessageModel{"
                + "userIds=" + userIds + ", "
                + "templateId=" + templateId + ", "
                + "msg=" + msg + ", "
                + "subMsg=" + subMsg + ", "
                + "altMsg=" + altMsg + ", "
                + "linkMsg=" + linkMsg
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGSendMessageModel) {
            LGSendMessageModel that = (LGSendMessageModel) o;
            // List equality is order-sensitive, so [u1, u2] and [u2, u1] differ. Map equality
            // ignores entry order and compares the key-value pairs.
            return (this.userIds.equals(that.userIds()))
                 && (this.templateId.equals(that.templateId()))
                 && (this.msg.equals(that.msg()))
                 && (this.subMsg.equals(that.subMsg()))
                 && (this.altMsg.equals(that.altMsg()))
                 && (this.linkMsg.equals(that.linkMsg()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // List and Map hash codes follow their content under the java.util contracts, so two
        // models with equal contents hash alike even if the collections are different classes.
        int h = 1;
        h *= 1000003;
        h ^= this.userIds.hashCode();
        h *= 1000003;
        h ^= this.templateId.hashCode();
        h *= 1000003;
        h ^= this.msg.hashCode();
        h *= 1000003;
        h ^= this.subMsg.hashCode();
        h *= 1000003;
        h ^= this.altMsg.hashCode();
        h *= 1000003;
        h ^= this.linkMsg.hashCode();
        return h;
    }

}
