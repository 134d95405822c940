/*
 * Public-field data holder for a purchase confirmation. It carries the target URL, the order and
 * user ids, the signed data with its signature, the PG value and an iabVersion. An open map holds
 * extra values, and toString prints every field except that map.
 */
package jp.quatenex.common.android.billing.model;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.PG;

public class ConfirmInfo {

    public String url;
    public String nhnOrderId;
    public String userId;
    public String signedData;
    public String signature;
    public PG pg;
    public String iabVersion = "";
    public Map<String, Object> additionalInfo = new HashMap<String, Object>();

    /**
     * Sets only pg. The other strings stay null, iabVersion stays empty and the map starts empty.
     */
    public ConfirmInfo(PG pg) {
        this.pg = pg;
    }

    public ConfirmInfo(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg, String iabVersion) {
        this.url = url;
        this.nhnOrderId = nhnOrderId;
        this.userId = userId;
        this.signedData = signedData;
        this.signature = signature;
        this.pg = pg;
        this.iabVersion = iabVersion;
    }

    @Override
    public String toString() {
        return "ConfirmInfo [url=" + url + ", nhnOrderId=" + nhnOrderId + ", userId=" + userId + ", signedData=" + signedData + ", signature=" + signature + ", pg=" + pg + ", iabVersion=" + iabVersion + "]";
    }

}
