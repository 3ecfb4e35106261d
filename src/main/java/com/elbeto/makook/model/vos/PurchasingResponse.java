/*
 * Holds a purchase response whose JSON "status" key Jackson maps to status. isSuccess interprets
 * that value.
 */
package com.elbeto.makook.model.vos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchasingResponse {

  //@formatter:off
  //**********************************************************************
  // PUBLIC STATIC FIELDS
  //**********************************************************************
  //@formatter:on

  public static final String STATUS_SUCCESS = "success";
  public static final String STATUS_FAILED = "failed";

  //@formatter:off
  //**********************************************************************
  // PUBLIC FIELDS
  //**********************************************************************
  //@formatter:on

  @JsonProperty("status")
  public String status;

  public boolean isSuccess() {
    // The comparison ignores case, so "SUCCESS" also counts. A missing status gives false, and
    // "failed" is treated like any other non-success value.
    return status != null && status.equalsIgnoreCase(STATUS_SUCCESS);
  }
}
