package com.peldatia.core.upload.model;

/**
 * SOS API 리스트
 *
 */
public enum ApiEndpoint {

    /**
     * Every endpoint is plain http on port 80; all URIs except GEOIPLOCATION_UPDATE contain a %s
     * that must be filled with String.format.
     */
    GEOIPLOCATION_UPDATE            ( 0 , "http", "GET",80, "/api/geoiplocation")
    , NORMAL_UPLOAD                 ( 1 , "http", "POST", 80, "/ud/%s/upload")
    , CHUNK_UPLOAD_PREPARATION      ( 2 , "http", "POST", 80, "/ud/%s/prepare")
    , CHUNK_UPLOAD                  ( 3 , "http", "POST", 80, "/ud/%s/cupload")
    , ERROR_LOG_DISPATCH            ( 50 ,"http", "POST", 80, "/api/log/%s");

    /** Endpoint 식별 Code */
    private int code;

    /** Protocol */
    private String protocol;

    /** Http Method */
    private String method;

    /**포트번호  */
    private int port;

    /**Endpoint URI */
    private String uri;

    ApiEndpoint(int code, String protocol, String method, int port, String uri) {
        this.code = code;
        this.protocol = protocol;
        this.method = method;
        this.port = port;
        this.uri =  uri;
    }

    /**
     * Http Method (GET / POST)
     * @return Http Method
     */
    public String getMethod() {
        return this.method;
    }

    /**
     * 포트 번호 리턴
     * @return 포트번호
     */
    public int getPort() {
        return this.port;
    }

    /**
     * 프로토콜 텍스트
     * @return 프로토콜
     */
    public String getProtocol() {
        return this.protocol;
    }

    /**
     * Endpoint URI 텍스트
     * @return Endpoint URI
     */
    public String getUri() {
        // Returns the raw template, so using it unformatted leaves a literal %s in the path.
        return this.uri;
    }
}
