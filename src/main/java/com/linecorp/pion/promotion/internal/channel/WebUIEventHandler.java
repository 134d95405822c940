package com.linecorp.pion.promotion.internal.channel;

/**
 * Hears what happens in the promotion screen: "open" and "close" of a page (data: the promotion id), each
 * line3rdp:// link by its host ("link", "applink", "videolink", "templatelink", or another host; data: the link), and
 * "link" for any other link the page can't show itself (data: the link).
 */
public interface WebUIEventHandler {
    void onWebUIEvent(String event, String data);
}
