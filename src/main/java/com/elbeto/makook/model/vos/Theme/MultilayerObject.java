/*
 * An image and a duration string plus two Slot lists. The JSON key "layer" fills layerSlots, and
 * both lists start empty when their keys are missing.
 */
package com.elbeto.makook.model.vos.Theme;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MultilayerObject {

	@JsonProperty("image")
	public String image;

	@JsonProperty("duration")
	public String duration;

	@JsonProperty("slots")
	public List<Slot> slots = new ArrayList<Slot>();

	@JsonProperty("layer")
	public List<Slot> layerSlots = new ArrayList<Slot>();

}
