package jp.quatenex.common.android.notice.util;

public final class VersionUtil {

    private VersionUtil() {
    }

    /** the leading numbers of a version, padded with 0 or cut to the given number of parts: "1.2" -> "1.2.0" */
    public static String getNormalizedVersion(String version, int parts) {
        String[] numbers = version == null ? new String[0] : version.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts; i++) {
            String digits = i < numbers.length ? numbers[i].replaceAll("^(\\d*).*$", "$1") : "";
            if (i > 0) {
                sb.append('.');
            }
            sb.append(digits.isEmpty() ? "0" : digits);
        }
        return sb.toString();
    }
}
