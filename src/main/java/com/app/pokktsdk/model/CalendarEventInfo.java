/*
 * Holds the calendar follow-up fields as plain strings, with getters and setters that do no
 * checking or parsing. Every field starts as "" rather than null, so reading a field before it is
 * set yields empty text. It can be written and read with Java serialization.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * The calendar follow-up of a campaign: the event added after its banner is clicked. Times are
 * "yyyy-MM-dd HH:mm"; frequency and count make the recurrence rule.
 */
public class CalendarEventInfo implements Serializable {

    /**
     * Deserialization compares this value with the stored form; a mismatch makes reading fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String title = "";
    private String description = "";
    /**
     * Source of the banner image for the calendar follow-up, stored as given and not fetched here.
     */
    private String bannerSource = "";
    private String frequency = "";
    /**
     * Held as text, not a number; it is paired with frequency only when the recurrence rule is
     * built.
     */
    private String frequencyCount = "";
    private String startTime = "";
    private String endTime = "";

    public String getBannerSource() {
        return bannerSource;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getFrequencyCount() {
        return frequencyCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setBannerSource(String bannerSource) {
        this.bannerSource = bannerSource;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setFrequencyCount(String frequencyCount) {
        this.frequencyCount = frequencyCount;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
