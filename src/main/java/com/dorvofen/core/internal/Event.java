/*
 * Holds one analytics event with its database id, endpoint, JSON body, session id and type, built
 * by callers, from a database cursor row, or from a parcel. It travels between components as a
 * Parcelable and goes into the database through toContentValues without its id. It compares by
 * value over all five fields, which lets the service find it in its pending list and remove it.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {
    public static final int TYPE_INTERNAL = 0;
    public static final int TYPE_USER_GENERATED = 1;

    /**
     * Stays -1 until setDbId or a cursor row supplies the database id.
     */
    private long _id = -1;
    private String mBody;
    private String mEndpoint;
    private String mSessionId;
    protected int mEventType = TYPE_INTERNAL;

    private Event(){
        // Empty constructor
    }

    /**
     * Reads columns by position: 0 id, 1 endpoint, 2 body, 3 event type, 4 session id; the cursor
     * must already be on a row.
     */
    protected Event(Cursor cursor){
        this();

        _id = cursor.getLong(0);
        mEndpoint = cursor.getString(1);
        mBody = cursor.getString(2);
        mSessionId = cursor.getString(4);
        mEventType = cursor.getInt(3);
    }

    /**
     * @param endpoint Location to send the analytic event
     * @param body JSON body data
     * @param sessionId Session the event belongs to
     */
    public Event(String endpoint, String body, String sessionId){
        this();

        if(endpoint == null){
            throw new IllegalArgumentException("Endpoint cannot be null");
        }

        if(body == null){
            throw new IllegalArgumentException("Body cannot be null");
        }

        if(sessionId == null){
            throw new IllegalArgumentException("Session id cannot be null");
        }

        this.mEndpoint = endpoint;
        this.mBody = body;
        this.mSessionId = sessionId;
    }
    
    /**
     * @param endpoint Location to send the analytic event
     * @param body JSON body data
     * @param sessionId Session the event belongs to
     * @param type One of TYPE_USER_GENERATED or TYPE_INTERNAL fields
     */
    public Event(String endpoint, String body, String sessionId, int type){
       this(endpoint, body, sessionId);
       
       // Any other type value is ignored and the event stays TYPE_INTERNAL.
       if(type == TYPE_INTERNAL || type == TYPE_USER_GENERATED){
           this.mEventType = type;
       }
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other shifts every field after it.
     */
    Event(Parcel in) {
        _id = in.readLong();
        mEndpoint = in.readString();
        mBody = in.readString();
        mSessionId = in.readString();
        mEventType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }

        if(o == null){
            return false;
        }

        if(getClass() != o.getClass()){
            return false;
        }

        Event other = (Event) o;

        // Equality includes the id, so the same body stored under two ids gives two distinct
        // events.
        if(_id != other._id){
            return false;
        }

        if(mBody == null){
            if(other.mBody != null){
                return false;
            }
        }else if(!mBody.equals(other.mBody)){
            return false;
        }

        if(mEndpoint == null){
            if(other.mEndpoint != null){
                return false;
            }
        }else if(!mEndpoint.equals(other.mEndpoint)){
            return false;
        }

        if(mEventType != other.mEventType){
            return false;
        }

        if(mSessionId == null){
            if(other.mSessionId != null){
                return false;
            }
        }else if(!mSessionId.equals(other.mSessionId)){
            return false;
        }

        return true;
    }

    public String getAction(){
        String action;

        try{
            // Returns the body's action string; a body that does not parse, or lacks that key,
            // yields the whole body instead.
            action = (new JSONObject(mBody)).getString("action");
        }catch(JSONException e){
            // For our purposes of this method, we will just place the entire body as the
            // action
            action = mBody;
        }

        return action;
    }

    public String getBody() {
        return mBody;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public int getEventType(){
        return mEventType;
    }

    public long getId() {
        return _id;
    }

    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by xoring its halves; the hash covers the same fields
        // that equals compares.
        result = prime * result + (int) (_id ^ (_id >>> 32));
        result = prime * result + ((mBody == null) ? 0 : mBody.hashCode());
        result = prime * result + ((mEndpoint == null) ? 0 : mEndpoint.hashCode());
        result = prime * result + mEventType;
        result = prime * result + ((mSessionId == null) ? 0 : mSessionId.hashCode());

        return result;
    }

    /**
     * Set the ID for this Event from the database
     *
     * @exclude
     *
     * @param id Database ID value
     */
    public void setDbId(long id){
        this._id = id;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setEndpoint(String endpoint) {
        this.mEndpoint = endpoint;
    }

    /**
     * Creates {@link ContentValues} object from the current Event. Useful
     * for Database input.
     *
     * @return ContentValues object
     */
    public final ContentValues toContentValues(){
        // The id is not included; the key names must match the table's column names.
        ContentValues contentValues = new ContentValues();

        contentValues.put("body", this.mBody);
        contentValues.put("endpoint", this.mEndpoint);
        contentValues.put("event_type", Integer.valueOf(this.mEventType));
        contentValues.put("session_id", this.mSessionId);

        return contentValues;
    }

    @Override
    public String toString() {
        return "Event [_id=" + _id + ", mEndpoint=" + mEndpoint + ", mBody=" + mBody
                + ", mSessionId=" + mSessionId + ", mEventType=" + mEventType + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeString(this.mEndpoint);
        dest.writeString(this.mBody);
        dest.writeString(this.mSessionId);
        dest.writeInt(this.mEventType);
    }

    /**
     * Rebuilds events through the Parcel constructor, used when events travel as intent extras.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

}
