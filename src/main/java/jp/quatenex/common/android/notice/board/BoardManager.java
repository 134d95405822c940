/*
 * Keeps one BoardInfo per category in a static map, with both methods locked on the class. A
 * lookup for a category never put builds a fresh default each time and does not store it.
 */
package jp.quatenex.common.android.notice.board;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.board.model.BoardInfo;

/**
 * The BoardInfo set per category; a category never set gets a plain one.
 */
public final class BoardManager {

    private static final Map<String, BoardInfo> boardInfos = new HashMap<String, BoardInfo>();

    private BoardManager() {
    }

    public static synchronized void putBoardInfo(BoardInfo boardInfo) {
        // A later put for the same category replaces the earlier entry.
        boardInfos.put(boardInfo.category, boardInfo);
    }

    public static synchronized BoardInfo getBoardInfo(String category) {
        BoardInfo boardInfo = boardInfos.get(category);
        if (boardInfo == null) {
            // The default keeps BoardInfo's field defaults, such as a list size of 20, and has an
            // empty title.
            boardInfo = new BoardInfo();
            boardInfo.category = category;
            boardInfo.headerTitle = "";
        }
        return boardInfo;
    }
}
