/*
 * Error reply with public error, description and scope fields, printed field by field in toString
 * for logging.
 */
package com.peldatia.bandpix.data.model;

public class ErrorResponse {
    public String error;
    public String error_description;
    public String scope;

    @Override
    public String toString() {
        return "ErrorResponse{" +
                       "error='" + error + '\'' +
                       ", error_description='" + error_description + '\'' +
                       ", scope='" + scope + '\'' +
                       '}';
    }
}
