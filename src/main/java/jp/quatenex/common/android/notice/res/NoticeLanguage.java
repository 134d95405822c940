/*
 * Looks up fixed screen texts by key: KEYS gives each key a position, and each language's array in
 * TEXTS holds its translation at that same position. getString picks the array for the configured
 * language, then for the default language, then English, and a key it doesn't know comes back
 * unchanged.
 */
package jp.quatenex.common.android.notice.res;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * The texts of the notice screens per language: the set language, else the default language, else English.
 */
public final class NoticeLanguage {

    /**
     * The order here must match every array in TEXTS; a new key needs its text at the same index
     * in each language.
     */
    private static final String[] KEYS = {"go_link", "close", "later", "do_not_show", "ok", "update", "show_contents",
            "terminate", "board_title_notice", "board_title_terms_service", "board_title_help", "network_error", "retry"};

    private static final Map<String, String[]> TEXTS = new HashMap<String, String[]>();

    static {
        TEXTS.put("en", new String[] {"Go to link", "Close", "Later", "Don't show again", "OK", "Update",
                "Show details", "Quit", "Notice", "Terms of Service", "Help",
                "Could not connect to the network.", "Retry"});
        TEXTS.put("ja", new String[] {"リンクへ移動", "閉じる", "後で", "今後表示しない", "OK", "アップデート",
                "詳細を見る", "終了", "お知らせ", "利用規約", "ヘルプ",
                "ネットワークに接続できませんでした。", "再試行"});
        TEXTS.put("ko", new String[] {"링크로 이동", "닫기", "나중에", "다시 보지 않기", "확인", "업데이트",
                "내용 보기", "종료", "공지사항", "이용약관", "도움말",
                "네트워크에 연결할 수 없습니다.", "다시 시도"});
    }

    private NoticeLanguage() {
    }

    public static String getString(String key) {
        int index = -1;
        // A key that isn't in the list leaves index at -1.
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                index = i;
            }
        }
        if (index < 0) {
            // Unknown keys are returned as they are: getString("foo") gives "foo".
            return key;
        }
        String[] texts = texts(LineNoticeConfig.getLanguage());
        if (texts == null) {
            texts = texts(LineNoticeConfig.getDefaultLanguage());
        }
        // For key close (index 1) with language ja, the second entry of the ja array is returned.
        return (texts == null ? TEXTS.get("en") : texts)[index];
    }

    private static String[] texts(String language) {
        if (language == null) {
            return null;
        }
        // Tries the whole code in lower case, then only its first two letters: "JA-JP" misses as
        // "ja-jp" and then finds "ja".
        String[] texts = TEXTS.get(language.toLowerCase());
        if (texts == null && language.length() > 2) {
            texts = TEXTS.get(language.substring(0, 2).toLowerCase());
        }
        return texts;
    }
}
