/*
 * Mutable display settings for one category, stored and looked up through BoardManager.
 */
package jp.quatenex.common.android.notice.board.model;

/**
 * How one board category is shown.
 */
public class BoardInfo {

    public String category;
    public String headerTitle;
    public int headerResId;
    public long listSize = 20L;
    public int newMarkTerm = 3;
    public boolean includeBody;
    public boolean pcView;
}
