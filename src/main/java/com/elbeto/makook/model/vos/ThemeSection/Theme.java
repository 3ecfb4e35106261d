/*
 * Holds one theme as read from JSON and carries it between Android components as a Parcel. Jackson
 * fills the public fields by their JSON keys and leaves out null fields when writing. The Parcel
 * constructor and writeToParcel move the same nine values in the same order, and that order must
 * match on both sides or the fields shift. CREATOR rebuilds an instance from a Parcel through the
 * protected constructor. isFree reads the price text to tell free themes from paid ones.
 */
package com.elbeto.makook.model.vos.ThemeSection;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A Theme Model Class With Parcelable And Json Annotation Property
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(
        {
                "theme_id",
                "theme_name",
                "theme_price",
                "category_id",
                "category_name",
                "download_count",
                "Screenshot"
        })
public class Theme implements Parcelable {

    // Android looks up this static field by name to unparcel a Theme. createFromParcel hands the
    // Parcel to the protected constructor.
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    @JsonProperty("theme_id")
    public String themeId;

    @JsonProperty("theme_name")
    public String themeName;

    @JsonProperty("theme_price")
    public String themePrice;

    @JsonProperty("category_id")
    public String categoryId;

    @JsonProperty("category_name")
    public String categoryName;

    @JsonProperty("download_count")
    public String downloadCount;

    @JsonProperty("Screenshot")
    public List<Screenshot> screenshot = new ArrayList<>();
    // icon and cover start as empty text, not null. They are not in the property order list, so
    // Jackson writes them after the listed keys.
    @JsonProperty("icon")
    public String icon = "";
    @JsonProperty("cover")
    public String cover = "";

    public Theme() {
    }

    protected Theme(Parcel in) {
        this.themeId = in.readString();
        this.themeName = in.readString();
        this.themePrice = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.downloadCount = in.readString();
        // The list is created before readList because readList adds into an existing list.
        // Screenshots are rebuilt with Screenshot's class loader.
        this.screenshot = new ArrayList<Screenshot>();
        in.readList(this.screenshot, Screenshot.class.getClassLoader());
        this.icon = in.readString();
        this.cover = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.themeId);
        dest.writeString(this.themeName);
        dest.writeString(this.themePrice);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.downloadCount);
        // Written between downloadCount and icon, the same slot the constructor reads it from.
        dest.writeList(this.screenshot);
        dest.writeString(this.icon);
        dest.writeString(this.cover);
    }

    public boolean isFree() {
        // Only the exact text 0.00 counts as free, so a price of 0 or 0.0 gives false.
        return (themePrice.equals("0.00")) ? true : false;
    }
}
