package com.elbeto.makook.model.vos;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app server's answer to a subscription request: the transaction id handed to BeePay.
 */
public class SubscribeResponse {

  @JsonProperty("transaction_id")
  public String transactionId;
}
