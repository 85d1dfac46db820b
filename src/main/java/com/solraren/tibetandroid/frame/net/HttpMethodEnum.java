/*
 * HTTP methods; each name is sent to setRequestMethod unchanged.
 */
package com.solraren.tibetandroid.frame.net;

public enum HttpMethodEnum {
    POST, GET, DELETE, PUT, HEAD, OPTIONS, TRACE
}
