/*
 * Base for a full-screen page notice: subclasses load a URL in showView and report back through
 * the EventPageListener given to setEventListener. The listener is null until set, so subclasses
 * check it before each call.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A full-screen page notice.
 */
public abstract class EventPageBaseView extends FrameLayout {

    public interface EventPageListener {
        void onClickClose();

        void onReadEvent();
    }

    protected EventPageListener eventListener;

    public EventPageBaseView(Context context) {
        super(context);
    }

    public void setEventListener(EventPageListener listener) {
        this.eventListener = listener;
    }

    public abstract void showView(String url);
}
