/*
 * Recursive timeline node: each Slot carries an image, a duration string and child slots, so the
 * nesting depth follows the JSON. Children default to an empty list.
 */
package com.elbeto.makook.model.vos.Theme;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"image",
	"duration",
	"slots"
})
public class Slot {

	@JsonProperty("image")
	public String image;
	@JsonProperty("duration")
	public String duration;
	@JsonProperty("slots")
	public List<Slot> slots = new ArrayList<Slot>();

}
