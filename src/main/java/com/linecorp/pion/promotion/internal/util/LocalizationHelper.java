/*
 * Returns fixed UI labels for dialog titles, buttons and a don't-show-today checkbox, chosen by
 * language code. Each method lowercases the code with the English locale and compares it to ko,
 * en, ja, th and id in turn. Any other code, including a region-qualified one such as en-US, gets
 * the last, default label, and a null code throws NullPointerException.
 */
package com.linecorp.pion.promotion.internal.util;

import java.util.Locale;

public class LocalizationHelper {

    /**
     * Titles for notice, input and confirm dialogs.
     */
    public static class DialogTitle {
        public static String Alarm(String lang) {

            if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
                return "알림";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
                return "Notice";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
                return "お知らせ";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
                return "ประกาศ";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
                return "PENGUMUMAN";
            } else {
                return "通知";
            }
        }

        public static String Input(String lang) {

            if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
                return "입력";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
                return "Input";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
                return "入力";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
                return "อินพุต";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
                return  "Memasukkan";
            } else {
                return "输入";
            }
        }

        public static String Confirm(String lang) {

            if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
                return "확인";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
                return "Confirm";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
                return "確認";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
                return "ยืนยัน";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
                return  "Konfirmasi";
            } else {
                return "确认";
            }
        }
    }

    /**
     * Labels for yes, no and OK buttons. For ko and ja, Ok returns the same text as
     * DialogTitle.Confirm, and for id it matches en.
     */
    public static class Button {
        /**
         * For th, Yes returns the same text as Ok.
         */
        public static String Yes(String lang) {
            if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
                return "예";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
                return  "YES";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
                return  "はい";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
                return  "ตกลง";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
                return  "Ya";
            } else {
                return "是";
            }
        }

        public static String No(String lang) {
            if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
                return "아니오";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
                return  "NO";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
                return  "いいえ";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
                return  "ยกเลิก";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
                return  "Tidak";
            } else {
                return "否";
            }
        }

        public static String Ok(String lang) {
            if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
                return "확인";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
                return "OK";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
                return "確認";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
                return "ตกลง";
            } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
                return  "OK";
            } else {
                return "確認";
            }
        }

    }

    /**
     * The ko, en, ja and default labels begin with a space while th and id do not, so only the
     * first four get a gap when placed next to a checkbox.
     */
    public static String CheckBoxTitle(String lang) {
        if(lang.toLowerCase(Locale.ENGLISH).equals("ko")) {
            return " 오늘 하루 보지 않기";
        } else if(lang.toLowerCase(Locale.ENGLISH).equals("en")) {
            return  " Don't show today";
        } else if(lang.toLowerCase(Locale.ENGLISH).equals("ja")) {
            return  " 今日は表示しない";
        } else if(lang.toLowerCase(Locale.ENGLISH).equals("th")) {
            return  "ไม่แสดงในวันนี้";
        } else if(lang.toLowerCase(Locale.ENGLISH).equals("id")) {
            return  "Jangan menyaksikan hari ini";
        } else {
            return " 今天不再顯示";
        }
    }

}
