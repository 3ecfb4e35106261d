/*
 * One page of themes as read from JSON, with the themes under data and the page count under
 * total_pages, kept as text rather than a number.
 */
package com.elbeto.makook.model.vos.ThemeSection;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A Theme Section Class With Json Annotation Property
 * </p>
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "data",
        "total_pages"
})
public class ThemeSection {

    // Starts empty, so a response without data leaves an empty list and not null.
    @JsonProperty("data")
    public List<Theme> data = new ArrayList<Theme>();

    @JsonProperty("total_pages")
    public String totalPages;

}
