/*
 * Static entry points that forward notice requests either to NotificationManager or to board tasks
 * started with executeParallel, plus helpers that build default categories and options. Board
 * calls all use the "notice" category. Results reach the caller through the LineNoticeCallback,
 * except banners, which are returned directly.
 */
package jp.quatenex.common.android.notice;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.board.BoardDocumentListTask;
import jp.quatenex.common.android.notice.board.BoardNewDocumentCountTask;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.notification.NotificationManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

public final class LineNoticeLG {

	/**
	 * Same as getNotices except that the first flag passed to executeNotices is true; what that
	 * flag changes is decided inside NotificationManager.
	 */
	public static void showNotices(boolean forced,
			NoticeOption noticeOption, ArrayList<String> lgCategorys,
			LineNoticeCallback<UnifiedNotices> listener) {
		NotificationManager.executeNotices(true, forced, noticeOption,
				lgCategorys, listener);
	}

	public static void getNotices(boolean forced,
			NoticeOption noticeOption, ArrayList<String> lgCategorys,
			LineNoticeCallback<UnifiedNotices> listener) {
		NotificationManager.executeNotices(false, forced, noticeOption,
				lgCategorys, listener);
	}

	/**
	 * Equivalent to the overload below with forced set to true; startNum is passed to the task
	 * unchanged.
	 */
	public static void getBoardList(long startNum,
			ArrayList<String> lgNoticeCategorys,
			LineNoticeCallback<DocumentList> listener) {

		new BoardDocumentListTask("notice", startNum, true, lgNoticeCategorys,
				listener).executeParallel();
	}

	public static void getBoardList(long startNum, boolean forced,
			ArrayList<String> lgNoticeCategorys,
			LineNoticeCallback<DocumentList> listener) {

		new BoardDocumentListTask("notice", startNum, forced,
				lgNoticeCategorys, listener).executeParallel();

	}

	/**
	 * The count of new board documents in the given categories arrives later through the listener,
	 * not as a return value.
	 */
	public static void getBoardNewCount(ArrayList<String> lgNoticeCategorys,
			LineNoticeCallback<BoardNewCount> listener) {
		new BoardNewDocumentCountTask("notice", lgNoticeCategorys, listener)
				.executeParallel();
	}

	/**
	 * Synchronous: returns NotificationManager's list on the calling thread, with no callback.
	 */
	public static List<NotificationData> getBanners(
			String lgNoticeDisplayPlacement,
			ArrayList<NotificationType> notificationTypeList) {

		return NotificationManager.getBanners(lgNoticeDisplayPlacement,
				notificationTypeList);
	}

	
	/**
	 * Make default lgCategorys 
	 * Event, Important, Campaign, Update, Maintenance, Others
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> generateDefaultLgCategorys() {
		// Capacity 6 matches the six fixed entries. Each call returns a new mutable list, so a
		// caller that edits it does not change later defaults.
		ArrayList<String> lgCategorys = new ArrayList<String>(6);
		lgCategorys.add("Event");
		lgCategorys.add("Important");
		lgCategorys.add("Campaign");
		lgCategorys.add("Update");
		lgCategorys.add("Maintenance");
		lgCategorys.add("Others");
		return lgCategorys;
	}

	/**
	 * Make default noticeOption
	 * @return NoticeOption
	 */
	public static NoticeOption generateDefaultNoticeOption() {
		NoticeOption option = new NoticeOption();
		option.addDefaultType();
		return option;
	}


}
