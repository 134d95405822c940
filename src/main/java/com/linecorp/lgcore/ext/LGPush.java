package com.linecorp.lgcore.ext;

import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import dagger.Provides;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import javax.inject.Singleton;

public class LGPush {
    private static final String TAG = LGPush.class.getName();

    final PushAdapterCore core;
    
    LGPush(PushAdapterCore core) {
        this.core = core;
    }
    
    /**
     * 푸시 관련 클라이언트 정보들(device id와 mid 등)을 푸시 서버에 등록한다.
     * 
     * device id나 mid가 비어 있으면 등록하지 않는다.
     * 
	 * @param deviceId          device id.
     * @param mid               푸시 메시지를 받을 대상.
     * @param pushLocale        푸시 수신 locale.
     * @param commonDeviceUUID  플랫폼이 부여한 uuid. credential 정보로 사용됨.
     */
    public void registerClientInfo(
            final String deviceId,
            final String mid,
            final String pushLocale,
            final String commonDeviceUUID
    ) {
        LGEnsure.logParams(TAG, "registerClientInfo",
        		"deviceId", deviceId,
        		"notiType", pushLocale,
        		"commonDeviceUUID", commonDeviceUUID);
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mid)) {
            LGEnsure.logParams(TAG, "registerClientInfo",
                               "deviceId or mid is empty. Skip to call registerClientInfo()");
            return;
        }
        core.registerClientInfo(
                LGTxid.get(), commonDeviceUUID, LGCore.getInstance().getAppId(),
                mid, deviceId, pushLocale,
                LGCoreConstants.uiLanguageCode, LGCoreConstants.countryCode);
    }

    @dagger.Module(complete = false, injects = LGPush.class, library = true)
    public static class Module {
        @Provides @Singleton LGPush providesLGPush(PushAdapterCore core) {
            return new LGPush(core);
        }
    }
}
