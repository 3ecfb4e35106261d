/*
 * Pairs a numeric response code with the response text. Both are set by the constructor and stay
 * public for direct reading or change.
 */
package com.elbeto.makook.model.vos;

public class SimpleResponse {

  //@formatter:off
  //**********************************************************************
  // PUBLIC FIELDS
  //**********************************************************************
  //@formatter:on

  public int responseCode;
  public String response;

	//@formatter:off
	//**********************************************************************
	// CONSTRUCTOR
	//**********************************************************************
	//@formatter:on

  public SimpleResponse(int responseCode, String response) {
    this.responseCode = responseCode;
    this.response = response;
  }
}
