/*
 * A Transformer that is also handed headers as a string map.
 */
package com.peldatia.core.callback;

import java.util.Map;

public interface HeaderListener extends Transformer {

    void onHeaders(Map<String, String> headers);

}
