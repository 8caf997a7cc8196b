/*
 * Holds one meeting's id, name, location, start and end times and status as plain strings, with a
 * getter and setter for each. It implements Serializable, so whole instances can be passed through
 * Java serialization.
 */
package com.cynonia.hemanth.tmtimer;

import java.io.Serializable;

public class Meeting implements Serializable {
    private String id, meetingName, location, meetingStartTime;
    private String meetingEndTime, meetingStatus;    //Columns

    /**
     * Leaves every field null; the setters fill them in afterwards.
     */
    Meeting() {
        /*
         * Empty constructor
         */
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getMeetingEndTime() {
        return meetingEndTime;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getMeetingStartTime() {
        return meetingStartTime;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeetingEndTime(String meetingEndTime) {
        this.meetingEndTime = meetingEndTime;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingStartTime(String meetingStartTime) {
        this.meetingStartTime = meetingStartTime;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    /**
     * Lists the name, location and both times on separate lines, leaving out the id and status.
     */
    @Override
    public String toString() {
        return "Meeting Name: " + meetingName +
                "\nLocation: " + location +
                "\nStart Time: " + meetingStartTime +
                "\nEnd Time: " + meetingEndTime + "\n";
    }


    /**
     * Fills all six fields at once; the name and status arguments are stored as meetingName and
     * meetingStatus.
     */
    public Meeting(String id, String name, String location, String meetingStartTime, String meetingEndTime, String status) {
        this.id = id;
        this.meetingName = name;
        this.location = location;
        this.meetingStartTime = meetingStartTime;
        this.meetingEndTime = meetingEndTime;
        this.meetingStatus = status;
    }


}
