package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;

import org.json.JSONObject;

public interface LGLanListener {

    /**
     * LGLAN 호출 결과 반환용 콜백
     *
     * @param coreCmd          요청한 lgcore의 커맨드 id
     * @param status           결과 status
     * @param lanCmd           요청한 LAN의 커맨드 id
     * @param errJson          에러 json object
     * @param resultObject     결과 json object
     */
    void onResultFromLan(
            LGCoreCommand coreCmd,
            LGCoreStatus status,
            LGLanCommand lanCmd,
            JSONObject errJson,
            JSONObject resultObject);

}
