/*
 * Five icon strings under the keys apps, contacts, msgs, phone and web. With no JsonPropertyOrder,
 * Jackson's default decides the output field order.
 */
package com.elbeto.makook.model.vos.Theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MainIcons {

	@JsonProperty("apps")
	public String apps;
	@JsonProperty("contacts")
	public String contacts;
	@JsonProperty("msgs")
	public String msgs;
	@JsonProperty("phone")
	public String phone;
	@JsonProperty("web")
	public String web;

}
