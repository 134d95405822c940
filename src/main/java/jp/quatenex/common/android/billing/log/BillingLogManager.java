/*
 * Holds one process-wide logger that sends purchase failure records to a URL through a
 * LoggingAsynTask once init has supplied a context and that URL. Both sendFailLog overloads check
 * isLogging first, and the single-record overload wraps its argument in a list and hands it to the
 * list overload.
 */
package jp.quatenex.common.android.billing.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.api.task.LoggingAsynTask;
import jp.quatenex.common.android.billing.commons.StringUtils;

public class BillingLogManager {
    private Context context = null;
    private boolean logging = false;
    private String logUrl = "";

    private static BillingLogManager instance;
    private static final Object lock = new Object();

    private BillingLogManager() {

    }

    /**
     * The lock makes concurrent first callers share one instance instead of each creating its own.
     */
    public static BillingLogManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new BillingLogManager();
            }
            return instance;
        }
    }

    public void init(Context context, String url) {
        // Keeps the application context, which outlives any activity or service that was passed
        // in.
        this.context = context.getApplicationContext();
        this.logUrl = url;
        this.logging = true;
    }

    public boolean isLogging() {
        // Before init the context is null, so every send is a silent no-op, and an empty URL
        // disables sending too.
        return (context != null && logging && !StringUtils.isEmpty(logUrl));
    }

    public void sendFailLog(PurchaseFailInfo info) {
        if (!isLogging())
            return;

        List<PurchaseFailInfo> list = new ArrayList<PurchaseFailInfo>();
        list.add(info);
        sendFailLog(list);
    }

    public synchronized void sendFailLog(List<PurchaseFailInfo> list) {
        if (!isLogging())
            return;

        // A null or empty list returns without starting a task.
        if (list == null || list.size() == 0) {
            return;
        }

        new LoggingAsynTask(context, logUrl, list).execute();
    }
}
