/*
 * Serializable record of one scheduled notification: header and body text, scheduling fields
 * (dates, days, hour, frequency, repeatBy), an image URL with its local path, and identifiers (id,
 * UUID, appId) plus timestamps. Every field is a String and starts null, and the setters store
 * values as given, so parsing the schedule fields is left to whoever reads them.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or changing a
 * field can make earlier serialized instances unreadable.
 */
public class PokktNotification implements Serializable{
    private String header;
    private String body;
    private String dates;
    private String frequency;
    private String days;
    private String id;
    private String imageUrl;
    private String repeatBy;
    private String timeStamp;
    private String UUID;
    /**
     * Separate from imageUrl; nothing here keeps the two in step, so updating one leaves the other
     * unchanged.
     */
    private String imageLocalPath;
    private String hour;
    private String appId;
    /**
     * updatedTime and timeStamp are independent strings, and neither is set automatically when
     * another field changes.
     */
    private String updatedTime;

    public String getAppId() {
        return appId;
    }

    public String getBody() {
        return body;
    }

    public String getDates() {
        return dates;
    }

    public String getDays() {
        return days;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getHeader() {
        return header;
    }

    public String getHour() {
        return hour;
    }

    public String getId() {
        return id;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRepeatBy() {
        return repeatBy;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUUID() {
        return UUID;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRepeatBy(String repeatBy) {
        this.repeatBy = repeatBy;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
