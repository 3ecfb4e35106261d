/*
 * One page of app categories read from JSON. total_pages is kept as a string, so callers must
 * parse it themselves.
 */
package com.elbeto.makook.model.vos.AppSection;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"data",
	"total_pages"
})
public class AppsSection {

	@JsonProperty("data")
	public List<AppCategory> data = new ArrayList<AppCategory>();
	@JsonProperty("total_pages")
	public String totalPages;

}
