/*
 * Holds an unsubscribe response that Jackson fills from the JSON keys in its annotations. It can
 * move between Android components as a Parcel, or by Java serialization.
 */
package com.elbeto.makook.model.vos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class UnSubscribeResponse implements Parcelable, Serializable {

  @JsonProperty("transaction_id")
  public String transactionId;

  @JsonProperty("error")
  public int error;

  @JsonProperty("msg")
  public String msg;

  /**
   * Reads a string, an int and then a string, in the order writeToParcel writes them. Reordering
   * one side alone would hand every later field the wrong value.
   */
  protected UnSubscribeResponse(Parcel in) {
    transactionId = in.readString();
    error = in.readInt();
    msg = in.readString();
  }

  public UnSubscribeResponse() {
  }

  public static final Creator<UnSubscribeResponse> CREATOR = new Creator<UnSubscribeResponse>() {
    @Override
    public UnSubscribeResponse createFromParcel(Parcel in) {
      return new UnSubscribeResponse(in);
    }

    @Override
    public UnSubscribeResponse[] newArray(int size) {
      return new UnSubscribeResponse[size];
    }
  };

  @Override
  public String toString() {
    // Lists every field by reflection.
    return ToStringBuilder.reflectionToString(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(transactionId);
    parcel.writeInt(error);
    parcel.writeString(msg);
  }
}
