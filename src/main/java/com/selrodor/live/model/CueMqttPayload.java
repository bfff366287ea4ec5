/*
 * Gson-mapped MQTT message carrying a date, a delay in seconds and a non-null trigger string;
 * getDelay returns the delay in milliseconds.
 */
package com.selrodor.live.model;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class CueMqttPayload {

  @SerializedName("date")
  private final long timestamp;

  @SerializedName("delay_s")
  private final int delaySec;

  @SerializedName("trigger")
  private final String trigger;

  public CueMqttPayload(long timestamp, int delaySec, String trigger) {
    Intrinsics.checkNotNullParameter(trigger, "trigger");
    this.timestamp = timestamp;
    this.delaySec = delaySec;
    this.trigger = trigger;
  }

  public final long getDelay() {
    // The multiplication happens in int before widening, so 5 gives 5000, but delays above
    // 2,147,483 seconds overflow.
    return (long)(delaySec * 1000);
  }

  public final long getTimestamp() {
    return this.timestamp;
  }

  public final String getTrigger() {
    return this.trigger;
  }

}
