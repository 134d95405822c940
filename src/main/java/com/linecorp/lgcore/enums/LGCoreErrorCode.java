/*
 * Enumerates integer error codes in two ranges: small decimal purchase codes from 101 to 499, and
 * hexadecimal core codes from 0x20000 upward, whose decimal values appear in the trailing
 * comments. from() resolves a raw integer through CodeEnum, and any value not listed here, such as
 * 0x20015, comes back as UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreErrorCode implements CodeEnum.WithCode<Integer>
{
    /**
     * The hundreds digit groups the purchase codes: 1xx holds the constants without a stage name,
     * then 2xx RESERVATION, 3xx APP_STORE and 4xx VERIFICATION. Within a group, 91, 92, 93 and 99
     * go to the NETWORK, SERVER, AUTHORIZATION and UNEXPECTED_RESPONSE variants where these exist.
     */
    LGCORE_ERROR_PURCHASE_INVALID_PARAMETER                     (101),
    LGCORE_ERROR_PURCHASE_ALREADY_IN_PROGRESS                   (102),
    LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET                    (121),
    LGCORE_ERROR_PURCHASE_NETWORK_ERROR                         (191),
    LGCORE_ERROR_PURCHASE_UNKNOWN                               (199),
    LGCORE_ERROR_PURCHASE_RESERVATION_FAIL                      (201),
    LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL                   (202),
    LGCORE_ERROR_PURCHASE_RESERVATION_NETWORK                   (291),
    LGCORE_ERROR_PURCHASE_RESERVATION_SERVER                    (292),
    LGCORE_ERROR_PURCHASE_RESERVATION_AUTHORIZATION             (293),
    LGCORE_ERROR_PURCHASE_RESERVATION_UNEXPECTED_RESPONSE       (299),
    LGCORE_ERROR_PURCHASE_APP_STORE_FAIL                        (301),
    LGCORE_ERROR_PURCHASE_APP_STORE_CANCEL                      (302),
    LGCORE_ERROR_PURCHASE_APP_STORE_UNEXPECTED_RESPONSE         (399),
    LGCORE_ERROR_PURCHASE_VERIFICATION_FAIL                     (401),
    LGCORE_ERROR_PURCHASE_VERIFICATION_REFUSAL                  (402),
    LGCORE_ERROR_PURCHASE_VERIFICATION_NETWORK                  (491),
    LGCORE_ERROR_PURCHASE_VERIFICATION_SERVER                   (492),
    LGCORE_ERROR_PURCHASE_VERIFICATION_AUTHORIZATION            (493),
    LGCORE_ERROR_PURCHASE_VERIFICATION_UNEXPECTED_RESPONSE      (499),

    /**
     * Every code here must stay distinct, because CodeEnum indexes constants by code and a
     * repeated value would leave only the later constant reachable through from().
     */
    LGCORE_ERROR_INTERNAL                                       (0x20000), //131072
    LGCORE_ERROR_INIT                                           (0x20010), //131088
    LGCORE_ERROR_INVALID_PARAM                                  (0x20011), //131089
    LGCORE_ERROR_EMPTY_DATA                                     (0x20012), //131090
    LGCORE_ERROR_INVALID_CMD_ID                                 (0x20013), //131091
    LGCORE_ERROR_DUPLICATED_CMD_ID                              (0x20014), //131092
    LGCORE_ERROR_NOT_FOUND_GAME_TOKEN                           (0x20016), //131094

    LGCORE_ERROR_PREPAREPURCHASE_LITMUS                         (0x20040), //131136
    LGCORE_ERROR_PURCHASE                                       (0x20050), //131152
    LGCORE_ERROR_LAN                                            (0x20060), //131168
    LGCORE_ERROR_LAN_NETWORK_ERROR                              (0x20061), //131169
    LGCORE_ERROR_LAN_WHITELIST                                  (0x20062), //131170
    LGCORE_ERROR_LITMUS                                         (0x20070), //131184
    LGCORE_ERROR_LITMUS_DISAGREE_GETTING_LOG                    (0x20071), //131185
    LGCORE_ERROR_LOGIN                                          (0x20080), //131200
    LGCORE_ERROR_LOGIN_LITMUS                                   (0x20081), //131201
    LGCORE_ERROR_LOGIN_LITMUS_DISAGREE_GETTING_LOG              (0x20082), //131202
    LGCORE_ERROR_LEAD_LINE_LOGIN                                (0x20083), //131203

    LGCORE_ERROR_EXPIRED_ACCESS_TOKEN                           (0x20200), //131584

    /**
     * UNKNOWN is also the fallback CodeEnum returns for unmatched codes, so from(-1) and from(999)
     * both give UNKNOWN.
     */
    UNKNOWN                                                     (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGCoreErrorCode(int code) {
        this.code = code;
    }
    /**
     * Example: from(131169) matches 0x20061 and returns LGCORE_ERROR_LAN_NETWORK_ERROR; from(null)
     * returns UNKNOWN.
     */
    public static LGCoreErrorCode from(Integer code) {
        return CodeEnum.LGCoreErrorCode.from(code);
    }
}
