// Stand-in for the Chainway SDK com.rscja.http.HttpHelper: only constructed by the licence code, never used.
package com.rscja.http;

public class HttpHelper {
    public HttpHelper() {
    }
}
