/*
 * The controlLayout part of NewThemeModel: a nested MainIcons object plus background and storeIcon
 * strings. mainIcons stays null when its key is absent.
 */
package com.elbeto.makook.model.vos.Theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"mainIcons",
	"background",
	"storeIcon"
})
public class ControlLayout {

	@JsonProperty("mainIcons")
	public MainIcons mainIcons;
	@JsonProperty("background")
	public String background;
	@JsonProperty("storeIcon")
	public String storeIcon;

}
