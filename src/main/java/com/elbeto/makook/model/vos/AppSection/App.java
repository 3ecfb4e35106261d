/*
 * Jackson-mapped record for one app entry that can also travel through an Android Parcel. JSON
 * keys map onto the public fields, and fields that are null are left out when the object is
 * written. The Parcel constructor reads values in exactly the order writeToParcel writes them, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.elbeto.makook.model.vos.AppSection;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbeto.makook.model.vos.ThemeSection.Screenshot;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"app_id",
	"app_name",
	"app_description",
	"icon",
	"cover",
	"owner_name",
	"owner_phone",
	"url",
	"featured",
	"Screenshot"
})
public class App implements Parcelable {

	@JsonProperty("app_id")
	public String appId;
	@JsonProperty("app_name")
	public String appName;
	@JsonProperty("app_description")
	public String appDescription;
	@JsonProperty("icon")
	public String icon;
	@JsonProperty("cover")
	public String cover;
	@JsonProperty("owner_name")
	public String ownerName;
	@JsonProperty("owner_phone")
	public String ownerPhone;
	@JsonProperty("url")
	public String url;
	@JsonProperty("featured")
	public String featured;
	// This is the only capitalized JSON key. The list starts empty, so a missing key leaves an
	// empty list rather than null.
	@JsonProperty("Screenshot")
	public List<Screenshot> screenshot = new ArrayList<Screenshot>();

	public App() {
	}

	// The read order must match writeToParcel exactly, because Parcel values have no names;
	// reordering either method corrupts every field that follows.
	protected App(Parcel in) {
		appId = in.readString();
		appName = in.readString();
		appDescription = in.readString();
		icon = in.readString();
		cover = in.readString();
		ownerName = in.readString();
		ownerPhone = in.readString();
		url = in.readString();
		featured = in.readString();
		// If writeTypedList was given a null list, this returns null rather than an empty list.
		screenshot = in.createTypedArrayList(Screenshot.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeString(appDescription);
		dest.writeString(icon);
		dest.writeString(cover);
		dest.writeString(ownerName);
		dest.writeString(ownerPhone);
		dest.writeString(url);
		dest.writeString(featured);
		dest.writeTypedList(screenshot);
	}

	// Android finds the unparceling factory through this public static field, named CREATOR.
	public static final Creator<App> CREATOR = new Creator<App>() {
		@Override
		public App createFromParcel(Parcel in) {
			return new App(in);
		}

		@Override
		public App[] newArray(int size) {
			return new App[size];
		}
	};
}
