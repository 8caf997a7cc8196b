/*
 * Serializable holder for a meeting template's id, location and name, all strings. The no-argument
 * constructor leaves every field null, so code can fill it through the setters; the three-argument
 * constructor sets all of them at once.
 */
package com.cynonia.hemanth.tmtimer;

import java.io.Serializable;

public class MeetingTemplate implements Serializable {
    private String meetingTemplateId;

    private String meetingTemplateLocation;

    private String meetingTemplateName;

    public MeetingTemplate() {
        super();
    }

    public String getMeetingTemplateId() {
        return meetingTemplateId;
    }

    public String getMeetingTemplateLocation() {
        return meetingTemplateLocation;
    }

    public String getMeetingTemplateName() {
        return meetingTemplateName;
    }

    public void setMeetingTemplateId(String meetingTemplateId) {
        this.meetingTemplateId = meetingTemplateId;
    }

    public void setMeetingTemplateLocation(String meetingTemplateLocation) {
        this.meetingTemplateLocation = meetingTemplateLocation;
    }

    public void setMeetingTemplateName(String meetingTemplateName) {
        this.meetingTemplateName = meetingTemplateName;
    }

    /**
     * Takes the arguments in the order id, location, name, which differs from the order of the
     * getters' names; a swapped call would store the location as the name.
     */
    public MeetingTemplate(String meetingTemplateId, String meetingTemplateLocation,
                           String meetingTemplateName) {
        this.meetingTemplateId = meetingTemplateId;
        this.meetingTemplateLocation = meetingTemplateLocation;
        this.meetingTemplateName = meetingTemplateName;
    }
}
