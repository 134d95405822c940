/*
 * Holds where a result must be sent back in Unity: a service id, a target game object name, a
 * callback method name and a registration time, all as strings. The listeners in NativeSDKCaller
 * read these fields to build and address each reply.
 */
package com.linecorp.lgunityplugin.domain;

/**
 * 送信メッセージモデルクラスです。
 */

public class SendMessageToUnityPojo {

    private String serviceId;
    private String gameObjectName;
    private String callbackName;
    private String registTime;

    /**
     * Starts every field as an empty string rather than null, so concatenation and toString never
     * show "null" for a field that was not set.
     */
    public SendMessageToUnityPojo() {
        serviceId = "";
        gameObjectName = "";
        callbackName = "";
        registTime = "";
    }

    public SendMessageToUnityPojo(String serviceId, String gameObjectName, String callbackName, String registtime) {
        this.serviceId = serviceId;
        this.gameObjectName = gameObjectName;
        this.callbackName = callbackName;
        this.registTime = registtime;
    }

    public String getServiceId() {
        return serviceId;
    }
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    public String getGameObjectName() {
        return gameObjectName;
    }
    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }
    public String getCallbackName() {
        return callbackName;
    }
    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }
    /**
     * NativeSDKCaller inserts this value into reply JSON without quotes, so for the reply to parse
     * it must be numeric text.
     */
    public String getRegistTime() {
        return registTime;
    }
    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("serviceId:").append(serviceId)
            .append(", gameObjectName:").append(gameObjectName)
            .append(", callbackName:").append(callbackName)
            .append(", registTime:").append(registTime);
        return sb.toString();
    }
}
