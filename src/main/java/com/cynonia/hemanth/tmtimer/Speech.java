/*
 * A serializable record of one timed speech: speaker, speech type, minimum and maximum minutes,
 * timing text, a color code, status, start and end timestamps, and meeting and speech ids. The
 * no-argument constructor and setters let it be filled field by field, while two constructors fill
 * either a subset of the fields or all of them. toString turns it into a multi-line text summary.
 */
package com.cynonia.hemanth.tmtimer;

import java.io.Serializable;

public class Speech implements Serializable {
    private int color;
    private String endTimestamp;
    private int max;
    private String meetingId;
    private int min;
    private String speakerName;
    private String speechId;
    private String status;
    private String timing;
    private String startTimestamp;
    private String type;

    /**
     * Package-private, so code outside this package must use one of the argument constructors.
     */
    Speech() {
    }

    public int getColor() {
        return color;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public int getMax() {
        return max;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public int getMin() {
        return min;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public String getSpeechId() {
        return speechId;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getStatus() {
        return status;
    }

    public String getTiming() {
        return timing;
    }

    public String getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public void setSpeechId(String speechId) {
        this.speechId = speechId;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A value not listed keeps the "Under-time" default. The last case is final, so it needs
        // no break.
        // Map the stored ARGB color value to its label
        String colorName = "Under-time";
        // Only the exact listed values get a specific label. For example, color 0 gives "White
        // (Under-time)".
        switch (color) {
            case 0:
                colorName = "White (Under-time)";
                break;
            case -13070788:
                colorName = "Green";
                break;
            case -278483:
                colorName = "Yellow";
                break;
            case -2937041:
                colorName = "Red (Overtime)";
        }
        // Null fields print as "null". For example, min 5 and max 7 give "Time Limits: 5-7 min".
        return "Speaker Name: " + this.speakerName + "\n" +
            "Speech Type: " + this.type + "\n" +
            "Time Limits: " + this.min + "-" + this.max + " min\n" +
            "Time taken: " + this.timing + "\n" +
            "Color: " + colorName + "\n" +
            "Start Time: " + this.startTimestamp + "\n" +
            "End Time: " + this.endTimestamp + "\n";
    }

    /**
     * Leaves endTimestamp, meetingId and speechId null and min and max 0. toString on such an
     * object shows "Time Limits: 0-0 min" and "End Time: null".
     */
    public Speech(int color, String speakerName, String timing, String startTimestamp, String type, String status) {
        this.color = color;
        this.speakerName = speakerName;
        this.timing = timing;
        this.startTimestamp = startTimestamp;
        this.type = type;
        this.status = status;
    }

    public Speech(int color, String endTimestamp, int max, String meetingId, int min, String speakerName, String speechId,
        String status, String timing, String startTimestamp, String type) {
        this.color = color;
        this.endTimestamp = endTimestamp;
        this.max = max;
        this.meetingId = meetingId;
        this.min = min;
        this.speakerName = speakerName;
        this.speechId = speechId;
        this.status = status;
        this.timing = timing;
        this.startTimestamp = startTimestamp;
        this.type = type;
    }
}
