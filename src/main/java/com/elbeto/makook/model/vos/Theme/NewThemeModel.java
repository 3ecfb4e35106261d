/*
 * Theme description that ThemeHandler parses from a theme's file.json. It holds the nested
 * control, indicator and multilayer objects, plus a raw type string that getThemeType converts to
 * the enum.
 */
package com.elbeto.makook.model.vos.Theme;

import com.elbeto.makook.controller.enums.ThemeType;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NewThemeModel {

	@JsonProperty("type")
	public String themeType;
	@JsonProperty("video")
	public String video;
	@JsonProperty("controlLayout")
	public ControlLayout controlLayout;
	@JsonProperty("appBackground")
	public String appBackground;
	@JsonProperty("indicator")
	public Indicator indicator;
	@JsonProperty("transition")
	public String transition;
	@JsonProperty("multilayerObject")
	public MultilayerObject multilayerObject;

	/**
	 * A missing type gives ThemeType.NONE without calling fromThemeType, so that method never
	 * receives null from here.
	 */
	public ThemeType getThemeType(){
		return themeType != null ? ThemeType.fromThemeType(themeType) : ThemeType.NONE;
	}

	public String getFullPath() {
		return "";
	}
}
