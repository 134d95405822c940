/*
 * Stand-in for NAVER npush's FcmBaseIntentService (npush is not served here), written from its subclass
 * com.linecorp.LGPTT.FcmIntentService: an IntentService that hands each intent it is started with to the
 * subclass. A registration result (extra "registration_id", "unregistered" or "error" with "error_code") goes to
 * onRegistered / onUnregistered / onError; any other intent is a push message, whose extra "message" goes to
 * onMessage.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class FcmBaseIntentService extends IntentService {

    public FcmBaseIntentService() {
        super("FcmBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("registration_id")) {
            onRegistered(this, intent.getStringExtra("registration_id"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(this, intent.getStringExtra("unregistered"));
        } else if (intent.hasExtra("error")) {
            onError(this, intent.getStringExtra("error"), intent.getIntExtra("error_code", 0));
        } else {
            onMessage(this, intent, intent.getStringExtra("message"));
        }
    }

    protected abstract void onMessage(Context context, Intent intent, String msg);

    public abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String message, int code);
}
