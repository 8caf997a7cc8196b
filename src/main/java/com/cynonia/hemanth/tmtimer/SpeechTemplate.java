/*
 * A serializable record of one speech slot in a meeting template: speaker, speech type, minimum
 * and maximum, timing text, and template ids, with no color, status or timestamps. It can be
 * filled through the public no-argument constructor and setters, or all at once through the full
 * constructor.
 */
package com.cynonia.hemanth.tmtimer;

import java.io.Serializable;

public class SpeechTemplate implements Serializable {
    private int max;
    private String meetingTemplateId;
    private int min;
    private String speakerName;
    private String speechTemplateId;
    private String timing;
    private String type;

    public SpeechTemplate() {
    }

    public int getMax() {
        return max;
    }

    public String getMeetingTemplateId() {
        return meetingTemplateId;
    }

    public int getMin() {
        return min;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public String getSpeechTemplateId() {
        return speechTemplateId;
    }

    public String getTiming() {
        return timing;
    }

    public String getType() {
        return type;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMeetingTemplateId(String meetingTemplateId) {
        this.meetingTemplateId = meetingTemplateId;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public void setSpeechTemplateId(String speechTemplateId) {
        this.speechTemplateId = speechTemplateId;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The argument order follows the field declarations, so min and max are not adjacent; swapping
     * them compiles without error because both are ints.
     */
    public SpeechTemplate(int max, String meetingTemplateId, int min, String speakerName, String speechTemplateId, String timing, String type) {
        this.max = max;
        this.meetingTemplateId = meetingTemplateId;
        this.min = min;
        this.speakerName = speakerName;
        this.speechTemplateId = speechTemplateId;
        this.timing = timing;
        this.type = type;
    }
}
