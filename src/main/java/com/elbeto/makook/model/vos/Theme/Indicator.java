/*
 * The indicator part of NewThemeModel: one string for the normal state and one for the selected
 * state. Null values are omitted on output.
 */
package com.elbeto.makook.model.vos.Theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"normal",
	"selected"
})
public class Indicator {

	@JsonProperty("normal")
	public String normal;
	@JsonProperty("selected")
	public String selected;

}
