/*
 * Pairs each internal error number with an English description. The numbers fall into bands that
 * match the descriptions: 1–5 for null or empty setup values, 51–57 for unmet preconditions or
 * missing results, and 100–102 for preparation, request and metadata failures. The enum has no
 * lookup by number, so nothing here checks that codes are unique or contiguous.
 */
package com.peldatia.core.upload.model;

/**
 * 내부 Error 코드 정의
 */
public enum ErrorCode {

    /**
     * Gaps between bands, such as 6–50, are unused, so a new constant can take a free number
     * within its band without shifting the others.
     */
    INCORRECT_CONTEXT                   (1      , "Incorrect context. Maybe null.")
    , INCORRECT_ENVIRONMENT             (2      , "Incorrect environment. Maybe null.")
    , INCORRECT_CACHE_ROOT_DIRECTORY    (3      , "Incorrect cache root directory. Maybe null.")
    , INCORRECT_SERVICE_CODE            (4      , "Incorrect service code. Maybe null or empty.")
    , INCORRECT_SERVICE_VERSION         (5      , "Incorrect service version. Maybe null or empty.")
    , INIT_REQUIRED                     (51     , "Initialization required.")
    , NETWORK_CONNECTION_REQUIRED       (52     , "Network connection required.")
    , SERVICE_USER_ID_REQUIRED          (53     , "Service User ID required.")
    , INCORRECT_CHUNK_SIZE              (54     , "Incorrect chunk size.")
    , FILE_NOT_EXIST                    (55     , "File does not exist.")
    , INCORRECT_LIST                    (56     , "Incorrect list. Maybe null or empty.")
    , NO_SUCCESS_RESPONSE               (57     , "All requests and upload recheck are completed. But Success response not coming from server.")
    , PREPARATION_FAILURE               (100    , "Preparation failure.")
    , REQUEST_CREATION_FAILURE          (101    , "Requests creation failure.")
    , INVALID_META_DATA                 (102    , "Invalid meta data.");


    /** Error Code */
    private int code;

    /** Error Code 에 대한 설명 */
    private String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Gives only the number and not the description, so INIT_REQUIRED yields "Error Code : 51";
     * callers add getDescription themselves for the full text.
     */
    public String getErrorCodeText() {
        return "Error Code : " + this.code;
    }

    public String getDescription() {
        return description;
    }
}
