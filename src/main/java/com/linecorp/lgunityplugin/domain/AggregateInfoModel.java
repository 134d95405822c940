/*
 * Carries the seven values of one aggregation request as a mutable bean. The constructor sets all
 * of them at once, each setter changes one, and toString renders them all in a single line for
 * logging. The number fields are boxed Integers, so any of them may be null.
 */
package com.linecorp.lgunityplugin.domain;

/**
 * 集約処理モデルクラスです。
 */

public class AggregateInfoModel {

    private String txid;
    private Integer start;
    private Integer display;
    private Integer factor;
    private String contentId;
    private String verifyToken;
    private String aggregateCommandOption;

    /**
     * Takes the arguments in field order and checks none of them, so nulls and negative counts
     * pass through unchanged.
     */
    public AggregateInfoModel(String txid, Integer start, Integer display,
            Integer factor, String contentId, String verifyToken, String aggregateCommandOption) {
        this.txid = txid;
        this.start = start;
        this.display = display;
        this.factor = factor;
        this.contentId = contentId;
        this.verifyToken = verifyToken;
        this.aggregateCommandOption = aggregateCommandOption;
    }

    public String getTxid() {
        return txid;
    }
    public void setTxid(String txid) {
        this.txid = txid;
    }
    public Integer getStart() {
        return start;
    }
    public void setStart(Integer start) {
        this.start = start;
    }
    public Integer getDisplay() {
        return display;
    }
    public void setDisplay(Integer display) {
        this.display = display;
    }
    public Integer getFactor() {
        return factor;
    }
    public void setFactor(Integer factor) {
        this.factor = factor;
    }
    public String getContentId() {
        return contentId;
    }
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
    public String getVerifyToken() {
        return verifyToken;
    }
    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
    public String getAggregateCommandOption() {
        return aggregateCommandOption;
    }
    public void setAggregateCommandOption(String aggregateCommandOption) {
        this.aggregateCommandOption = aggregateCommandOption;
    }

    /**
     * Builds key:value pairs separated by commas, for example "txid:t1, start:0, display:10,
     * factor:null, ...". A null field prints as "null", and verifyToken is included verbatim.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("txid:").append(txid)
            .append(", start:").append(start)
            .append(", display:").append(display)
            .append(", factor:").append(factor)
            .append(", contentId:").append(contentId)
            .append(", verifyToken:").append(verifyToken)
            .append(", aggregateCommandOption:").append(aggregateCommandOption);
        return sb.toString();
    }
}
