package jp.quatenex.common.android.notice.model;

/**
 * A lan:// link split into scheme, host and query.
 */
public class LanSchmePair {

    public String scheme;
    public String host;
    public String query;

    public String getFullScheme() {
        StringBuilder sb = new StringBuilder(scheme).append("://").append(host);
        if (query != null && query.length() > 0) {
            sb.append('?').append(query);
        }
        return sb.toString();
    }
}
