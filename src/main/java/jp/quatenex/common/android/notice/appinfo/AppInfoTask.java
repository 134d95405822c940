/*
 * Fetches the app info in the background, serving it from the LineNoticeConfig cache while that is
 * fresh and storing each successful fetch back there. The static load is shared by the task and
 * can be called on its own, but on a cache miss it waits on the network.
 */
package jp.quatenex.common.android.notice.appinfo;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * The app info, kept for LineNoticeConfig.getAppInfoCacheInterval() seconds.
 */
public class AppInfoTask extends NoticeAsyncTask<AppInfoData> {

    public AppInfoTask(LineNoticeCallback<AppInfoData> callback) {
        super(callback);
    }

    @Override
    protected NoticeCallbackResult<AppInfoData> preApiExecute() {
        try {
            LineNoticeConfig.getContext();
        } catch (IllegalStateException e) {
            return new NoticeCallbackResult<AppInfoData>(new NoticeException(NoticeException.Type.NOT_INITIALIZED, e.getMessage()));
        }
        return null;
    }

    @Override
    protected NoticeApiResultPack<AppInfoData> getApiResult() {
        return load();
    }

    public static NoticeApiResultPack<AppInfoData> load() {
        NoticeApiResultPack<AppInfoData> pack = new NoticeApiResultPack<AppInfoData>();
        // A cache hit returns at once with only data set, so the pack then carries no status or
        // body.
        pack.data = LineNoticeConfig.getAppInfoData();
        if (pack.data != null) {
            return pack;
        }
        LineNoticeGetter<AppInfoData> getter = new LineNoticeGetter<AppInfoData>();
        getter.setJsonHandler(new NoticeJsonHandler<AppInfoData>(new AppInfoData.Parser()));
        pack = getter.getData(ApiHelper.getAppInfoUrl());
        // Only successful results are cached, so after a failed fetch the next call tries the
        // server again.
        if (pack.isSuccess()) {
            LineNoticeConfig.setAppInfoData(pack.data);
        }
        return pack;
    }
}
