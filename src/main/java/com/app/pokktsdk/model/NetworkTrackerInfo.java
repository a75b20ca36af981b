/*
 * Serializable triple of ints (id, event and count) set together by the constructor and changeable
 * one at a time through the setters.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

public class NetworkTrackerInfo implements Serializable {

    /**
     * Changing this breaks deserialization of instances written with the current value.
     */
    private static final long serialVersionUID = 4752855824622377182L;
    private int id;
    private int event;
    private int count;

    public NetworkTrackerInfo(int id, int event, int count){
        this.id = id;
        this.event = event;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getEvent() {
        return event;
    }

    public int getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setId(int id) {
        this.id = id;
    }
}
