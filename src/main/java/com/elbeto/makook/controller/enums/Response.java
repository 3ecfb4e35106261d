/*
 * Carries the outcome of one web service call: the service and parameters used, whether it was
 * live or cached, the parsed result, a status, the raw JSON, the response code, timings and the
 * full URL. The single constructor sets every field, and all fields stay public and mutable.
 */
package com.elbeto.makook.controller.enums;

import java.util.Map;

public class Response {

    public enum Status {

        STATUS_CANCELLED,
        STATUS_SUCCESS,
        STATUS_FAILED,
        STATUS_PENDING,
        STATUS_FORBIDDEN,
        STATUS_NO_CHANGE,
        STATUS_CACHED
    }

    public WebserviceType webserviceType;

    public Map<String, String> requestParams;

    public ResponseMode responseMode;

    /**
     * Parsed reply as a plain Object; callers cast it to the type they expect, as AppsFragment
     * casts it to AppsSection.
     */
    public Object result;

    public Status status;

    public String json;

    public int responseCode;

    public boolean updated;

    public boolean cacheAvailable;

    public long fetchingTime;

    public long parsingTime;

    public String fullUrl;

    public Response(WebserviceType webserviceType, Map<String, String> requestParams, ResponseMode responseMode, Object result, Status status, String json, int responseCode, boolean updated, boolean cacheAvailable, long fetchingTime, long parsingTime, String fullUrl) {
        this.webserviceType = webserviceType;
        this.requestParams = requestParams;
        this.responseMode = responseMode;
        this.result = result;
        this.status = status;
        this.json = json;
        this.responseCode = responseCode;
        this.updated = updated;
        this.cacheAvailable = cacheAvailable;
        this.fetchingTime = fetchingTime;
        this.parsingTime = parsingTime;
        this.fullUrl = fullUrl;
    }
}
