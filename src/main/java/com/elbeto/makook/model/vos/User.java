/*
 * Holds a user id that Jackson reads from the JSON key "user_id".
 */
package com.elbeto.makook.model.vos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class User {

  public User() {

  }
  @JsonProperty("user_id")
  public String userId;

}
