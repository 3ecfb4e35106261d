/*
 * Groups App entries under a category id and name from JSON. The apps list starts empty, so a
 * missing "apps" key gives no apps instead of null.
 */
package com.elbeto.makook.model.vos.AppSection;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"category_id",
	"category_name",
	"apps"
})
public class AppCategory {

	@JsonProperty("category_id")
	public String categoryId;
	@JsonProperty("category_name")
	public String categoryName;
	@JsonProperty("apps")
	public List<App> apps = new ArrayList<App>();

}
