package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;

import org.json.JSONObject;

public interface LGLanListener {

    /**
     * LGLAN 호출 결과 반환용 콜백
     *
     * @param requestCommand   요청한 olgc의 커맨드 id
     * @param requestStatus    요청시의 status
     * @param requestLGLanCmd  요청한 lgcore의 커맨드 id
     * @param requestObject    요청시의 json object
     * @param resultObject     결과 json object
     */
    void onResultFromLan(
            LGCoreCommand requestCommand,
            LGCoreStatus requestStatus,
            LGLanCommand requestLGLanCmd,
            JSONObject requestObject,
            JSONObject resultObject);

}
