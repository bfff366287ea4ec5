/*
 * Turns one JSON trigger message into an immutable value object. parse reads each field with
 * org.json and feeds it through the private Builder. build then hands the builder, the raw JSON
 * and the measured parse time to the private constructor, which copies every field once. Only
 * generation 1 messages supply the calibration vector and trigger matrix; every other generation
 * leaves both null. The array getters return copies, and the two string renderings give a brief or
 * a full dump for logging.
 */
package com.selrodor.engine;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class CUETrigger {

    /**
     * Source-retained marker that limits int fields and parameters to the six mode constants
     * below; lint checks it, but it adds no runtime check.
     */
    @IntDef({MODE_UNKNOWN, MODE_TRIGGER, MODE_MULTI_TRIGGER, MODE_LIVE, MODE_LL, MODE_DATA})
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface CUETriggerMode {}

    @Keep
    public static final int MODE_TRIGGER = 0;
    @Keep
    public static final int MODE_MULTI_TRIGGER = 1;
    @Keep
    public static final int MODE_LIVE = 2;
    @Keep
    public static final int MODE_LL = 3;
    @Keep
    public static final int MODE_DATA = 4;
    @Keep
    public static final int MODE_UNKNOWN = -1;

    /**
     * Format version of the message; it is 1 when the JSON has no generation key, and it decides
     * whether the raw arrays are read.
     */
    private final int generation;
    private final @CUETriggerMode int mode;
    private final String rawIndices;
    
    /**
     * Milliseconds: the message's latency_ms plus the time parse spent building this object,
     * summed in the constructor.
     */
    private final long latency;
    private final double noise;
    private final double power;
    private final double[] rawCalibrations;
    private final double[][] rawTrigger;

    private final String winnerIndices;
    private final long triggerAsNumber;
    private final String message;
    
    /**
     * Kept as the parsed JSONObject and null when the message has no payload object; getPayload
     * flattens it into strings.
     */
    private final JSONObject payload;

    /**
     * The exact string given to parse, returned unchanged by getRawJson.
     */
    private final String rawJson;

    @Keep
    public String getModeName() {
        // Builder.setMode only ever stores one of the six constants, so instances made by parse
        // never reach the throwing default arm.
        return switch (mode) {
            case MODE_TRIGGER -> "trigger";
            case MODE_MULTI_TRIGGER -> "multi_trigger";
            case MODE_LIVE -> "live";
            case MODE_LL -> "ll";
            case MODE_DATA -> "data";
            case MODE_UNKNOWN -> "unknown";
            default -> throw new IllegalStateException("Unknown mode " + mode);
        };
    }

    @Keep
    public Map<String, String> getPayload() {
        // A TreeMap returns keys in sorted order whatever the JSON order was, and a fresh map on
        // each call means callers may modify it freely.
        final var result = new TreeMap<String, String>();
        if (payload == null) {
            return result;
        }
        final var iter = payload.keys();
        while (iter.hasNext()) {
            final var key = iter.next();
            // optString renders non-string values as text, so nested objects or numbers arrive in
            // their string form.
            result.put(key, payload.optString(key));
        }

        return result;
    }

    @Keep
    public double[] getRawCalibrations() {
        if (rawCalibrations != null) {
            // Returns a copy, so changes made by the caller leave this object unchanged; null
            // means no calibrations were read, as for every generation other than 1.
            return Arrays.copyOf(rawCalibrations, rawCalibrations.length);
        }

        return null;
    }

    @Keep
    public double[][] getRawTrigger() {
        if (rawTrigger == null) {
            return null;
        }

        // Copied row by row, because copying only the outer array would still share the inner
        // rows; rows built by setRawTrigger are never null.
        final double[][] result = new double[rawTrigger.length][];
        for (var i = 0; i < result.length; i++) {
            final var src = rawTrigger[i];
            result[i] = Arrays.copyOf(src, src.length);
        }

        return result;
    }

    @SuppressLint("DefaultLocale")
    @Keep
    public String toShortString() {
        var result = "";
        result += "CUETrigger {";
        result += "\n  generation=" + generation;
        result += "\n  mode=\"" + getModeName() + "\" [" + mode + "]";
        result += "\n  rawIndices=\"" + rawIndices + "\"";
        // The short form leaves out a null message; toString prints it either way.
        if (message != null) {
            result += "\n  message=\"" + message + "\"";
        }
        result += "\n  latency=" + latency;
        result += "\n}";
        return result;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        var result = "";
        result += "CUETrigger {";
        result += "\n  generation=" + generation;
        result += "\n  mode=\"" + getModeName() + "\" [" + mode + "]";
        result += "\n  rawIndices=\"" + rawIndices + "\"";
        result += "\n  winnerIndices=\"" + winnerIndices + "\"";
        result += "\n  triggerAsNumber=" + triggerAsNumber;
        result += "\n  message=\"" + message + "\"";
        result += "\n  latency=" + latency;
        // optDouble yields NaN for a missing noise or power key, and NaN prints as NaN here.
        result += "\n  noise=" + String.format("%.2f", noise);
        result += "\n  power=" + String.format("%.2f",power);
        if (rawCalibrations != null) {
            result += "\n  rawCalibrations=" + Arrays.toString(rawCalibrations);
        }
        if (rawTrigger != null) {
            result += "\n  rawTrigger=" + Arrays.deepToString(rawTrigger);
        }
        if (payload != null) {
            result += "\n  payload=" + payload.toString();
        } else {
            result += "\n  payload=(null)";
        }
        result += "\n}";
        return result;
    }

    @Keep
    @NonNull
    public static CUETrigger parse(String json) {
        try {
            final long begin = System.currentTimeMillis();

            // Malformed input or a missing mode key throws JSONException, which the catch turns
            // into IllegalArgumentException, so callers see only that one failure type.
            final JSONObject obj = new JSONObject(json);

            final Builder builder = new Builder();

            // Missing numeric keys fall back to defaults: 1 for generation here, 0 from optLong
            // for latency_ms and trigger-as-number, and NaN from optDouble for power and noise.
            final var generation = obj.optInt("generation", 1);
            builder
                .setGeneration(generation)
                .setMode(obj.getString("mode"))
                .setRawIndices(obj.optString("raw-indices"))
                .setLatency(obj.optLong("latency_ms")) // long !!!
                .setPower(obj.optDouble("power"))
                .setNoise(obj.optDouble("noise"))
                .setWinnerIndices(obj.optString("winner-indices"))
                .setTriggerAsNumber(obj.optLong("trigger-as-number")) // long !!!
                .setMessage(obj.optString("message"));

            // Generation 1 is the only format read with raw arrays; any non-numeric element in
            // them throws JSONException and fails the whole parse.
            if (generation == 1){
               builder
                .setRawCalibrations(obj.optJSONArray("raw-calib"))
                .setRawTrigger(obj.optJSONArray("raw-trigger"));
           }
           else {
                // Passing null leaves the builder's arrays at their null default, so other
                // generations expose no raw data even if the JSON contains it.
                builder
                    .setRawCalibrations(null)
                    .setRawTrigger(null);
            }

            builder
                .setPayload(obj.optJSONObject("payload"));

            // Measured after all fields are read, then added to latency_ms by the constructor:
            // latency_ms 120 and a 3 ms parse give a latency of 123.
            final long triggerParseMs = System.currentTimeMillis() - begin;
           
            return builder.build(json, triggerParseMs);

        } catch (JSONException e) {
            throw new IllegalArgumentException("Input JSON is not a trigger");
        }
    }

    /**
     * Reachable only through Builder.build, whose constructor is private, so every instance comes
     * from parse.
     */
    private CUETrigger(Builder builder, String json, long triggerParseMs) {
        generation = builder.generation;
        mode = builder.mode;
        rawIndices = builder.rawIndices;

        latency = builder.latency + triggerParseMs;
        noise = builder.noise;
        power = builder.power;
        rawCalibrations = builder.rawCalibrations;
        rawTrigger = builder.rawTrigger;

        winnerIndices = builder.winnerIndices;
        triggerAsNumber = builder.triggerAsNumber;
        message = builder.message;

        payload = builder.payload;

        rawJson = json;
    }

    @Keep
    public float getLatency() {
        return latency;
    }

    @Keep
    public String getMessage() {
        return message;
    }

    @Keep
    public int getMode() {
        return mode;
    }

    @Keep
    public double getNoise() {
        return noise;
    }

    @Keep
    public double getPower() {
        return power;
    }

    @Keep
    public String getRawIndices() {
        return rawIndices;
    }

    @Keep
    public String getRawJson() {
        return rawJson;
    }

    @Keep
    public long getTriggerAsNumber() {
        return triggerAsNumber;
    }

    @Keep
    public String getWinnerIndices() {
        return winnerIndices;
    }

    /**
     * Mutable staging area that parse fills before calling build. Fields left unset keep
     * generation 1, MODE_UNKNOWN, zero or null.
     */
    public static class Builder {
        private int generation = 1;
        private @CUETriggerMode int mode = MODE_UNKNOWN;

        private String rawIndices;
        private long latency;
        private double noise;
        private double power;
        private double[] rawCalibrations;
        private double[][] rawTrigger;

        private String winnerIndices;
        private long triggerAsNumber;
        private String message;

        private JSONObject payload;

        private Builder() {
        }

        public CUETrigger build(String json, long triggerParseMs) {
            return new CUETrigger(this, json, triggerParseMs);
        }

        /**
         * Matches case-insensitively, so "Trigger" and "TRIGGER" both give MODE_TRIGGER, and "hr"
         * maps to the same mode; an unrecognized name is logged and becomes MODE_UNKNOWN instead
         * of failing the parse.
         */
        public Builder setMode(String modeRaw) {
            if (modeRaw.equalsIgnoreCase("trigger") || modeRaw.equalsIgnoreCase("hr")) {
                this.mode = MODE_TRIGGER;
            } else if (modeRaw.equalsIgnoreCase("multi_trigger")) {
                this.mode = MODE_MULTI_TRIGGER;
            } else if (modeRaw.equalsIgnoreCase("live")) {
                this.mode = MODE_LIVE;
            } else if (modeRaw.equalsIgnoreCase("ll")) {
                this.mode = MODE_LL;
            } else if (modeRaw.equalsIgnoreCase("data")) {
                this.mode = MODE_DATA;
            } else { 
                this.mode = MODE_UNKNOWN;
                Log.e("CUEEngine", "🚫 Trigger mode \"" + modeRaw + "\" of unrecognized type");
            }

            return this;
        }

        /**
         * A null array, meaning the key was absent, returns early and keeps the earlier value;
         * otherwise each element must be numeric or getDouble throws JSONException.
         */
        public Builder setRawCalibrations(JSONArray array) throws JSONException {
            if (array == null) {
                return this;
            }

            final int length = array.length();
            rawCalibrations = new double[length];
            for (int i = 0; i < length; i++) {
                rawCalibrations[i] = array.getDouble(i);
            }
            return this;
        }

        /**
         * Expects an array of arrays whose rows may differ in length: [[1,2],[3]] gives a jagged
         * matrix of two rows, and a row that is not an array throws JSONException.
         */
        public Builder setRawTrigger(JSONArray array) throws JSONException {
            if (array == null) {
                return this;
            }

            final int matrixLength = array.length();
            rawTrigger = new double[matrixLength][];
            for (int i = 0; i < matrixLength; i++) {
                final var row = array.getJSONArray(i);

                final int vectorLength = row.length();
                rawTrigger[i] = new double[vectorLength];
                for (int j = 0; j < vectorLength; j++) {
                    rawTrigger[i][j] = row.getDouble(j);
                }
            }
            return this;
        }

        public Builder setGeneration(int generation) {
            this.generation = generation;
            return this;
        }

        public Builder setLatency(long latency) {
            this.latency = latency;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNoise(double noise) {
            this.noise = noise;
            return this;
        }

        public Builder setPayload(JSONObject payload) {
            this.payload = payload;
            return this;
        }

        public Builder setPower(double power) {
            this.power = power;
            return this;
        }

        public Builder setRawIndices(String rawIndices) {
            this.rawIndices = rawIndices;
            return this;
        }

        public Builder setTriggerAsNumber(long triggerAsNumber) {
            this.triggerAsNumber = triggerAsNumber;
            return this;
        }

        public Builder setWinnerIndices(String winnerIndices) {
            this.winnerIndices = winnerIndices;
            return this;
        }
    }
}
