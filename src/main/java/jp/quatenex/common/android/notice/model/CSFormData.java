/*
 * Holds the user identifiers and contact details passed to the inquiry form, as immutable public
 * fields set once in the constructor.
 */
package jp.quatenex.common.android.notice.model;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * お問い合わせに渡すformのデータ
 */
public class CSFormData {

    public final String mid;
    public final String userHash;
    public final String udid;
    public final String phoneNumber;
    public final String email;

    /**
     * コンストラクタ
     * 
     * @param mid
     * @param userHash
     * @param udid
     * @param phoneNumber
     * @param email
     */
    public CSFormData(String mid, String userHash, String udid, String phoneNumber, String email) {
        super();

        this.mid = mid;
        this.userHash = userHash;
        this.udid = udid;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    @Override
    public String toString() {
        // Field values are printed only in debug mode. Otherwise Object's identity string is
        // returned, which keeps the phone number and email out of logs.
        if (LineNoticeConfig.isDebug()) {
        	return "mid:" + mid +"\n" +
        			"userHash:" + userHash +"\n" +
        			"udid:" + udid +"\n" +
        			"phoneNumber:" + phoneNumber +"\n" +
        			"email:" + email +"\n";
        } else {
            return super.toString();
        }
    }

}
