/*
 * Two conversion hooks, one for a string and one for a map, and both may throw.
 */
package com.peldatia.core.callback;

import java.util.Map;

public interface Transformer {

    String process(String contentType) throws Exception;

    Map<String, Object> processMap(Map<String, Object> contentMap) throws Exception;

}
