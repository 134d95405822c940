/*
 * Shows pending notices one at a time inside a host Activity, which forwards its lifecycle and key
 * events to this object. On resume it reads the shared list from NotificationDataManager, and
 * showNoticesByOrder picks the first entry whose open/close window is currently valid. It shows
 * that entry as a full-screen page view or as a dialog built from its type and format. Most close,
 * cancel and button paths remove the notice from that shared list and call showNoticesByOrder
 * again, so the list shrinks until nothing valid remains. finishWithEvent then notifies the
 * listener and finishes the activity, while maintenance and forced-update exits only move the task
 * to the back.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeStatListener;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.control.NotificationDataManager;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.util.NotificationUtil;
import jp.quatenex.common.android.notice.notification.view.DialogBuilder;
import jp.quatenex.common.android.notice.notification.view.EventPageBaseView;
import jp.quatenex.common.android.notice.notification.view.EventPageView;
import jp.quatenex.common.android.notice.notification.view.SystemDialogBuilder;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.LanLinkUtil;

public class NoticeNotificationActivityImpl
{
    /**
     * Host activity used for content views, finishing and moving the task to the back.
     */
    private Activity activity;
    public NoticeNotificationActivityImpl( Activity activity )
    {
        this.activity = activity;
    }
    
    private static LogObject log = new LogObject( "LAN-Activity" );
    
    /**
     * Set by showNoticesByOrder before a notice is shown. The page read and close handlers use it
     * to mark that notice read, and onDestroy clears it.
     */
    private NotificationData currentNotification = null;
    /**
     * The last popup shown, kept so onPause can dismiss it.
     */
    private Dialog mCurrentDialog = null;

    // ページ表示用 View
    private EventPageBaseView eventPage = null;

    /**
     * True only when onResume found the running flag cleared, which is what onPause leaves behind.
     * A first resume straight after onCreate leaves it false, so only a resume after a pause lets
     * updateNotifications sync with the server.
     */
    private boolean mIsShowingResumed = false;

    public void onCreate( Bundle savedInstanceState )
    {
        log.debug( "NoticeNotificationActivity onCreate" );
        // Registers the activity as the instance that the link listeners below pass to
        // LanLinkUtil.
        NotificationManager.setRunning( true );

        NotificationManager.setNotificationInstance( activity );
     
        int orientation = NotificationConfig.getOrientation();
        // An orientation of -1 leaves the activity's own orientation untouched.
        if ( orientation != -1 )
            activity.setRequestedOrientation( orientation );
    }

    public void onResume() {
        log.debug( "NoticeNotificationActivity onResume" );

        // onCreate already set the flag, so this branch runs only on a resume that follows
        // onPause.
        if ( !NotificationManager.isRunning() ) {
            NotificationManager.setRunning( true );
            mIsShowingResumed = true;
        }

        List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();
        // A null or empty list finishes at once, without trying to show anything.
        if ( noticeList == null || noticeList.isEmpty() ) {
            finishWithEvent();
        } else {
            log.debug( "onResume noticeList cnt:" + noticeList.size() );
            showNoticesByOrder();
        }
    }

    public void onPause() {
        log.debug( "NoticeNotificationActivity onPause" );

        // Dismiss does not fire the dialog's cancel listener, so the shown notice stays in the
        // list and is offered again on the next resume.
        NotificationManager.setRunning( false );
        mIsShowingResumed = false;

        if ( mCurrentDialog != null && mCurrentDialog.isShowing() ) {
            mCurrentDialog.dismiss();
        }
    }

    public void onDestroy()
    {
        log.debug( "NoticeNotificationActivity onDestroy" );

        // Clears the instance the link listeners read, and drops the page view, dialog and current
        // notice so none outlive the activity.
        NotificationManager.setNotificationInstance( null);
        
        if ( eventPage != null ) {
            eventPage.removeAllViews();
        }
		eventPage = null;
        mCurrentDialog = null;
        currentNotification = null;
    }

    /**
     * Returns true only for the back key, so the host should pass other keys on. When no page view
     * exists, back only reruns notice selection.
     */
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean processed = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // 戻るキーでページ表示を閉じる
            closeEventWebView();
            break;
        default:
            processed = false;
        }
        return processed;
    }

    /**
     * 未読お知らせ一覧から有効期間内のお知らせを検索し、次のお知らせを表示するか終了する
     */
    private void showNoticesByOrder()
    {
        // Locks the same monitor as the synchronized readEventWebView and closeEventWebView,
        // because the inner listener classes call back into this method on the outer instance.
        synchronized ( this )
        {
            List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();
            if ( noticeList == null || noticeList.isEmpty() ) {
                finishWithEvent();
                return;
            }

            NotificationData targetNotice = null;
            // The first notice in list order that is inside its open/close window wins. For a list
            // [A expired, B current], B is shown and A stays in the list. If none is valid, the
            // activity finishes even though the list is not empty.
            for ( NotificationData tempNotice : noticeList ) {
                boolean dateCheckResult = NotificationUtil.isValidDate(
                        tempNotice.getOpen(),
                        tempNotice.getClose(),
                        NotificationUtil.ValidDateOption.BETWEEN_OPEN_CLOSE
                );
                if ( dateCheckResult ) {
                    targetNotice = tempNotice;
                    break;
                }
            }

            if ( targetNotice == null ) {
                finishWithEvent();
                return;
            }

            log.debug( "show notice id:" + targetNotice.getId() + " type:" + targetNotice.getType() + " title:" + targetNotice.getTitle() );
            currentNotification = targetNotice;
            switch ( targetNotice.getType() ) {
            // These four types become dialogs. The default case also goes to showPopupNotice,
            // whose own default builds no dialog, so an unknown type is dropped and the next
            // notice is tried.
            case system: case update: case forceupdate: case maintenance:
                showPopupNotice( targetNotice );
                break;
                
            case page:
            	showPageNotice( targetNotice );
                break;
                
            case banner2:
            	showBannerNotice2( targetNotice );
            	break;
            default:
                showPopupNotice( targetNotice );
            }
        }
    }

    /**
     * The listener is told before finish so it learns that the notice run has ended.
     */
    private void finishWithEvent()
    {
        AbstractLineNoticeListener li = LineNoticeConfig.getListener();
        if (li!= null) li.onFinishShowNotifications();
        activity.finish();
    }

    /**
     * Each page notice gets a new EventPageView that replaces the activity content, and the
     * previous page's children are discarded first.
     */
    private void showPageNotice(NotificationData targetNotice) {
    	if( eventPage != null ) {
    		eventPage.removeAllViews();
    	}
        final String noticeId = String.valueOf(targetNotice.getId());
		eventPage = new EventPageView(activity);
		((EventPageView)eventPage).setId(targetNotice.getId());
        ((EventPageView)eventPage).setType(targetNotice.getType());
        eventPage.setEventListener( new EventPageBaseView.EventPageListener() {
        	// Per-page flag so the "notice" statistic is sent at most once, even if onReadEvent
        	// fires repeatedly.
        	boolean readEvent = false ;
        	@Override
        	public void onClickClose() {
                closeEventWebView();
        	}
        	
        	@Override
        	public void onReadEvent() {
                // Marks the notice read and removes it while the page stays on screen. Advancing
                // waits for close or the back key.
                readEventWebView();
                if( !readEvent ) {
                	readEvent = true;
                	if( LineNoticeConfig.getSendStatisitcEnable() ) {
                		LineNotice.sendLog("notice", noticeId, null );
                	}
                } 
        	}
        });

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The page fills the whole activity, replacing any earlier content.
        activity.setContentView(eventPage, layout);
		eventPage.showView(targetNotice.getContentUrl());
		
		// "showNotice" is sent each time a page is displayed. The stat listener is told through
		// onDisplayPopup even though this is a page.
		if( LineNoticeConfig.getSendStatisitcEnable() ) {
			LineNotice.sendLog("showNotice",noticeId, null);
		}
        LineNoticeStatListener statListener = LineNoticeConfig.getLineNoticeStatListener();
        if( statListener != null ) {
            statListener.onDisplayPopup( targetNotice.getId(), targetNotice.getType() );
        }
    }


    /**
     * banner2 notices are removed without being marked read, and selection moves on to the next
     * notice.
     */
    private void showBannerNotice2(NotificationData targetNotice) {
    	NotificationDataManager.getLastNoticeList().remove( targetNotice );
        showNoticesByOrder();
    }

    private void showPopupNotice( NotificationData targetNotice )
    {
    	// forceupdate and maintenance call updateNotifications before building their dialog.
    	Dialog dialog = null;
        switch ( targetNotice.getType() ) {
        case system:
            dialog = makeNomalNotice( targetNotice );
            break;
        case update:
            dialog = makeUpdateNotice( targetNotice );
            break;
        case forceupdate:
            updateNotifications();
            dialog = makeUpdateNotice( targetNotice );
            break;
        case maintenance:
            updateNotifications();
            dialog = makeMaintenanceNotice( targetNotice );
            break;
        default:
            log.debug( "showPopupNotice unknown type " + targetNotice.getType().name() );
        	break;
        }
        
        // A notice that yields no dialog is removed without being marked read, and selection
        // recurses to the next one.
        if( dialog == null ) {
        	// 表示できないお知らせは一覧から外して次へ進む
        	NotificationDataManager.getLastNoticeList().remove( targetNotice );
            showNoticesByOrder();
            return;
        } else {
        	// Touches outside do not dismiss the dialog. Back-key cancelling still follows each
        	// builder's setCancelable value.
        	dialog.setCanceledOnTouchOutside( false );
			mCurrentDialog = dialog;
    	}
        

    	if( mCurrentDialog != null ) {
    		// An exception from show is only logged. The notice stays in the list as
    		// currentNotification, and nothing advances until another resume or key event.
    		try {
    			mCurrentDialog.show();
    		}catch (Exception ex) {
    			log.error("showPopupNotice e:"+ex );
			}
    	}
    }
    

    /**
     * Removes from the shared list without showing the next notice.
     */
    private synchronized void readEventWebView()
    {
        // お知らせを既読にして一覧から外す
        NotificationUtil.notifytReadNotification( currentNotification.getId(), currentNotification.isRepeat() );
        NotificationDataManager.getLastNoticeList().remove( currentNotification );
    }

    private synchronized void closeEventWebView()
    {
        // Without a page view, nothing is marked read and selection simply reruns. The rerun shows
        // the same notice again if it is still first and valid.
        if ( eventPage != null )
        {
            // お知らせを既読にして一覧から外す
            NotificationUtil.notifytReadNotification( currentNotification.getId(), currentNotification.isRepeat() );
            NotificationDataManager.getLastNoticeList().remove( currentNotification );

            // 表示していたページを隠して中身を破棄する
            eventPage.setVisibility( View.GONE );
            eventPage.removeAllViews();
        }

        showNoticesByOrder();
    }

    /**
     * Every dialog here comes from a SystemDialogBuilder bound to the host activity.
     */
    private DialogBuilder selectDialogBuilder() {
            return new SystemDialogBuilder( activity );
    }

    /**
     * Runs only for forceupdate and maintenance dialogs. It syncs only after a pause/resume cycle,
     * so a fresh launch does not sync again here.
     */
    private void updateNotifications()
    {
        log.debug( "updateNotifications mIsShowingResumed " + mIsShowingResumed );
        // フラグが立っている時のみ、お知らせをサーバと同期する
        if ( mIsShowingResumed ) {
            NotificationManager.syncNoticeWithServer();
        }
    }
    
    /**
     * Format 2 gives link and close buttons. Format 3 gives later and don't-show buttons, and
     * format 4 gives link, later and don't-show buttons. Any other value gives a single OK button.
     * The back key cancels through NormalCancelListener, which has the same effect as close.
     */
    private Dialog makeNomalNotice( NotificationData targetNotice )
    {
        DialogBuilder dlgBuilder = selectDialogBuilder();
        dlgBuilder.setTitle( targetNotice.getTitle() );
        dlgBuilder.setMessage( targetNotice.getBody() );
        dlgBuilder.setCancelable( true );

        if ( targetNotice.getFormat() == 2 )
        {
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "go_link" ), new NormalLinkButtonClickListener( targetNotice ) );
            dlgBuilder.setNegativeButton( NoticeLanguage.getString( "close" ), new NormalCloseButtonClickListener( targetNotice ) );
        }
        else if ( targetNotice.getFormat() == 3 )
        {
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "later" ), new NormalCloseButtonClickListener( targetNotice ) );
            dlgBuilder.setNegativeButton( NoticeLanguage.getString( "do_not_show" ), new DontShowAgainButtonListener( targetNotice ) );
        }
        else if ( targetNotice.getFormat() == 4 )
        {
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "go_link" ), new NormalLinkButtonClickListener( targetNotice ) );
            dlgBuilder.setNeutralButton( NoticeLanguage.getString( "later" ), new NormalCloseButtonClickListener( targetNotice ) );
            dlgBuilder.setNegativeButton( NoticeLanguage.getString( "do_not_show" ), new DontShowAgainButtonListener( targetNotice ) );
        }
        else
        {
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "ok" ), new NormalCloseButtonClickListener( targetNotice ) );
        }
        dlgBuilder.setOnCancelListener( new NormalCancelListener( targetNotice ) );
        return dlgBuilder.create();
    }
    
    /**
     * A forceupdate dialog cannot be cancelled and has only the update button, so it has no cancel
     * listener. Other updates add later and don't-show buttons for format 2, or a close button
     * otherwise.
     */
    private Dialog makeUpdateNotice( NotificationData targetNotice )
    {
        DialogBuilder dlgBuilder = selectDialogBuilder();
        dlgBuilder.setTitle( targetNotice.getTitle() );
        dlgBuilder.setMessage( targetNotice.getBody() );
        if ( targetNotice.getType() == NotificationType.forceupdate )
        {
            dlgBuilder.setCancelable( false );
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "update" ), new ForceUpdateLinkButtonListener( targetNotice ) );
        }
        else
        {
            dlgBuilder.setCancelable( true );
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "update" ), new UpdateLinkButtonClickListener( targetNotice ) );

            if ( targetNotice.getFormat() == 2 )
            {
                dlgBuilder.setNeutralButton( NoticeLanguage.getString( "later" ), new NormalCloseButtonClickListener( targetNotice ) );
                dlgBuilder.setNegativeButton( NoticeLanguage.getString( "do_not_show" ), new DontShowAgainButtonListener( targetNotice ) );
            } else {
                dlgBuilder.setNegativeButton( NoticeLanguage.getString( "close" ), new NormalCloseButtonClickListener( targetNotice ) );
            }
            dlgBuilder.setOnCancelListener( new NormalCancelListener( targetNotice ) );
        }
        return dlgBuilder.create();
    }
    
    /**
     * The terminate button is always present, and format 2 adds a show-contents link. Whitelisted
     * users also get a neutral button that closes the dialog like a normal notice. Cancelling
     * moves the app to the back.
     */
    private Dialog makeMaintenanceNotice( NotificationData targetNotice )
    {
        DialogBuilder dlgBuilder = selectDialogBuilder();
        dlgBuilder.setTitle( targetNotice.getTitle() );
        dlgBuilder.setMessage( targetNotice.getBody() );
        dlgBuilder.setCancelable( true );

        if ( targetNotice.getFormat() == 2 ) {
            dlgBuilder.setPositiveButton( NoticeLanguage.getString( "show_contents" ), new LinkAndTerminateButtonClickListener( targetNotice ) );
        }
        dlgBuilder.setNegativeButton( NoticeLanguage.getString( "terminate" ), new TerminateButtonListener() );

        // ホワイトリストのユーザはメンテナンス中でも閉じて続行できる
        if ( NotificationUtil.isWhiteListMaintenance( targetNotice ) ) {
            // This button label is a fixed string, not taken from NoticeLanguage.
            dlgBuilder.setNeutralButton( "WhiteListUser", new NormalCloseButtonClickListener( targetNotice ) );
        }

        dlgBuilder.setOnCancelListener( new TerminateCancelListener( targetNotice ) );
        return dlgBuilder.create();
    }
    
    /**
     * Moves the task to the back instead of finishing, so the activity and the notice list remain.
     * The listener is then told through onMoveTaskToBack.
     */
    private void forceFinishApplication() {
        activity.moveTaskToBack( true );
        AbstractLineNoticeListener li = LineNoticeConfig.getListener();
        if ( li != null ) {
            li.onMoveTaskToBack();
        }
    }

    private class TerminateCancelListener implements DialogInterface.OnCancelListener {
        /**
         * The notice argument is ignored, and cancelling always leaves the app.
         */
        public TerminateCancelListener(NotificationData notice) {}
        public void onCancel( DialogInterface dialog )
        {
            forceFinishApplication();
        }
    };
    
    private class NormalCancelListener implements DialogInterface.OnCancelListener {
        private NotificationData mNotice;
        public NormalCancelListener(NotificationData notice) {
            mNotice = notice;            
        }
        /**
         * Does the same as NormalCloseButtonClickListener except for dismiss, since a cancelled
         * dialog is already going away.
         */
        public void onCancel( DialogInterface dialog )
        {
            NotificationUtil.notifytReadNotification( mNotice.getId() , mNotice.isRepeat() );
            NotificationDataManager.getLastNoticeList().remove( mNotice );
            showNoticesByOrder();
        }
    };
    
    private class DontShowAgainButtonListener implements android.content.DialogInterface.OnClickListener {
        private NotificationData mNotice;
        public DontShowAgainButtonListener(NotificationData notice) {
            mNotice = notice;            
        }
        public void onClick( DialogInterface dialog, int which )
        {
            dialog.dismiss();
            // Passes false for the repeat argument whatever the notice's own repeat value is. The
            // close listeners pass isRepeat instead.
            NotificationUtil.notifytReadNotification( mNotice.getId() , false );
            NotificationDataManager.getLastNoticeList().remove( mNotice );
            showNoticesByOrder();
        }
    };
    
    /**
     * 強制アップデート時の【インストール】処理（Play起動→強制終了）
     */
    private class ForceUpdateLinkButtonListener implements android.content.DialogInterface.OnClickListener {
        private NotificationData mNotice;
        public ForceUpdateLinkButtonListener(NotificationData notice) {
            mNotice = notice;            
        }
        
        public void onClick( DialogInterface dialog, int which )
        {
            dialog.dismiss();
            String linkUrl = mNotice.getLinkUrl();
            String marketLinkUrl = mNotice.getMarketAppLink();

            log.debug( "ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + marketLinkUrl );

            // Tries the Play Store with the market link first. If that returns false, it opens
            // linkUrl in a browser, or the market link when linkUrl is empty.
            if (!LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(), marketLinkUrl)) {
                // linkUrl が空ならマーケットのリンクをブラウザで開く
                String url = StringUtils.isEmpty( linkUrl ) ?  marketLinkUrl : linkUrl; 
                LanLinkUtil.sendToBrowser( NotificationManager.getNotificationInstance(), url );
            }

            // Runs whether or not a store or browser was opened. The notice is not marked read or
            // removed, so it appears again on the next resume.
            forceFinishApplication();
        }
    };

    /**
     * 強制アップデート以外の【インストール】処理（Playストアへの遷移）
     */
    private class UpdateLinkButtonClickListener extends NormalCloseButtonClickListener {

        public UpdateLinkButtonClickListener(
                NotificationData notice) {
            super(notice);
        }

        public void onClick( DialogInterface dialog, int which )
        {
            // The parent marks the notice read, removes it and shows the next notice before the
            // store is launched.
            super.onClick( dialog, which );
            String linkUrl = mNotice.getLinkUrl();
            String marketAppLink = mNotice.getMarketAppLink();

            log.debug( "UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + marketAppLink );

            // PlayStoreを起動できた場合はそのまま終了
            if ( LanLinkUtil.checkAndExecutePlayStore( NotificationManager.getNotificationInstance(), marketAppLink ) ) {
                return;
            }

            // 起動できなければリンクをブラウザで開く（linkUrl が空ならマーケットのリンク）
            String url = StringUtils.isEmpty( linkUrl ) ? marketAppLink : linkUrl;
            LanLinkUtil.sendToBrowser( NotificationManager.getNotificationInstance(), url );
        }
    };


    private class TerminateButtonListener implements android.content.DialogInterface.OnClickListener {

        public void onClick( DialogInterface dialog, int which )
        {
            // The notice is left in the list, so it is shown again when the app returns.
            dialog.dismiss();
            forceFinishApplication();
        }
    };


    private class LinkAndTerminateButtonClickListener implements android.content.DialogInterface.OnClickListener {
        private NotificationData mNotice;
        public LinkAndTerminateButtonClickListener(NotificationData notice) {
            mNotice = notice;            
        }
        public void onClick( DialogInterface dialog, int which )
        {
            dialog.dismiss();
            // Opens linkUrl in a browser without an empty check, then moves the app to the back.
            // The notice is not removed.
            LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), mNotice.getLinkUrl());

            forceFinishApplication();
        }
    };

    private class NormalLinkButtonClickListener extends NormalCloseButtonClickListener {

        public NormalLinkButtonClickListener(NotificationData notice) {
            super( notice );
        }

        public void onClick( DialogInterface dialog, int which ) {
            // Closing and advancing happen first, so an empty link means only a normal close.
            super.onClick( dialog, which );

            String linkUrl = mNotice.getLinkUrl();
            log.debug( "NormalLinkButton url -> " + linkUrl );

            if ( StringUtils.isEmpty( linkUrl ) ) {
                return;
            }

            // Handlers are tried in the order web link, LanLink, then sending to the app, stopping
            // at the first check that returns true.
            if ( LanLinkUtil.checkAndExecuteWebLink( NotificationManager.getNotificationInstance(), linkUrl ) ) {
                return;
            }

            if ( LanLinkUtil.checkAndExecuteLanLink( NotificationManager.getNotificationInstance(), linkUrl ) ) {
                return;
            }

            LanLinkUtil.sendLinkToApp( linkUrl );
        }
    };

    /**
     * Base close behaviour: dismiss, mark read with the notice's repeat value, remove from the
     * list and show the next notice. mNotice is protected so the link subclasses can read it after
     * calling this onClick.
     */
    private class NormalCloseButtonClickListener implements android.content.DialogInterface.OnClickListener {
        protected NotificationData mNotice;
        
        public NormalCloseButtonClickListener(NotificationData notice) {
            mNotice = notice;        
        }
        public void onClick( DialogInterface dialog, int which )
        {
            dialog.dismiss();
            NotificationUtil.notifytReadNotification( mNotice.getId() , mNotice.isRepeat() );
            NotificationDataManager.getLastNoticeList().remove( mNotice );
            showNoticesByOrder();
        }
    };
}
