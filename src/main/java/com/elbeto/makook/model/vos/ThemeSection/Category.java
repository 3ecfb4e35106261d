package com.elbeto.makook.model.vos.ThemeSection;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * One theme category from the JSON with the themes it groups. The list starts empty rather than
 * null.
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "category_id",
        "category_name",
        "themes"
})
public class Category {

    @JsonProperty("category_id")
    public String categoryId;

    @JsonProperty("category_name")
    public String categoryName;

    @JsonProperty("themes")
    public List<Theme> themes = new ArrayList<Theme>();

}
