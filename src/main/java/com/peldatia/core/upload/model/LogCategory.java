package com.peldatia.core.upload.model;

/**
 * 로그 분류
 *
 */
public enum LogCategory {

    /**
     * The only category; its endpoint URI, /api/log/%s, still has a %s to format before use.
     */
    ERROR("error" , ApiEndpoint.ERROR_LOG_DISPATCH);         //Err Log 전송

    /** 로그 명  */
    private String name;

    /** 로그 Rest API*/
    private ApiEndpoint dispatch;

    LogCategory(String name, ApiEndpoint dispatch) {
        this.name = name;
        this.dispatch = dispatch;
    }

    /**
     * 로그 Rest API 리턴
     * @return Rest API
     */
    public ApiEndpoint getDispatch() {
        return this.dispatch;
    }

    /**
     * 로그 명 텍스트
     * @return 로그 명
     */
    public String getName() {
        return this.name;
    }
}
