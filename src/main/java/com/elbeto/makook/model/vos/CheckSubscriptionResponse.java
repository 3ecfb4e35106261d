/*
 * Holds a subscription-check response that Jackson fills from the JSON keys named in its
 * annotations. It can move between Android components as a Parcel, or by Java serialization. The
 * Parcel constructor reads the int error and then the eight strings in exactly the order
 * writeToParcel writes them, and CREATOR connects the two.
 */
package com.elbeto.makook.model.vos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CheckSubscriptionResponse implements Parcelable, Serializable {

  @JsonProperty("error")
  public int error = 1;
  @JsonProperty("msg")
  public String msg;
  @JsonProperty("id")
  public String id;
  @JsonProperty("user_id")

  public String userId;
  @JsonProperty("transaction_id")
  public String transactionId;
  @JsonProperty("start_date")
  public String startDate;
  @JsonProperty("end_date")
  public String endDate;
  @JsonProperty("payment_type")
  public String paymentType;
  @JsonProperty("isSubscribed")
  public String isSubscribed;

  public CheckSubscriptionResponse() {

  }

  /**
   * The reads must match writeToParcel field for field. A new field has to be added at the same
   * position on both sides, or every later value shifts.
   */
  protected CheckSubscriptionResponse(Parcel in) {
    error = in.readInt();
    msg = in.readString();
    id = in.readString();
    userId = in.readString();
    transactionId = in.readString();
    startDate = in.readString();
    endDate = in.readString();
    paymentType = in.readString();
    isSubscribed = in.readString();
  }

  @Override
  public String toString() {
    // Lists every field by reflection, so new fields appear in the output without changes here.
    return ToStringBuilder.reflectionToString(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(error);
    parcel.writeString(msg);
    parcel.writeString(id);
    parcel.writeString(userId);
    parcel.writeString(transactionId);
    parcel.writeString(startDate);
    parcel.writeString(endDate);
    parcel.writeString(paymentType);
    parcel.writeString(isSubscribed);
  }

  public static final Creator<CheckSubscriptionResponse> CREATOR = new Creator<CheckSubscriptionResponse>() {
    @Override
    public CheckSubscriptionResponse createFromParcel(Parcel in) {
      return new CheckSubscriptionResponse(in);
    }

    @Override
    public CheckSubscriptionResponse[] newArray(int size) {
      return new CheckSubscriptionResponse[size];
    }
  };

  public boolean isSubscribed() {
    // Returns true only for the exact string "1"; values such as "0" or "true" give false. If the
    // isSubscribed key was absent, the field is null and this call throws NullPointerException.
    return isSubscribed.equals("1");
  }
}
