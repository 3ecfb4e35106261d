/*
 * Pairs a theme id with a theme file string read from JSON; null fields are dropped when it is
 * serialized.
 */
package com.elbeto.makook.model.vos.Theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"theme_id",
	"theme_file"
})
public class ThemeFile {

	@JsonProperty("theme_id")
	public String themeId;
	@JsonProperty("theme_file")
	public String themeFile;

}
