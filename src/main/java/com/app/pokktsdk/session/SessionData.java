/*
 * Holds the counters and timestamps of one usage session under a random UUID, and is Serializable
 * so that a whole set of sessions can be written to a file and read back later. A new session
 * takes one timestamp as both its creation and last activity time, and marks its end time with -1.
 * Some setters overwrite their field, while others add to it or count up, so callers must pass a
 * new total to the first kind and a change to the second.
 */
package com.app.pokktsdk.session;

import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.util.AndroidDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SessionData implements Serializable {
	/**
	 * The fixed value keeps files saved earlier readable as long as the fields stay compatible.
	 */
	static final long serialVersionUID = -2203306871223259269L;
	private int[] allEventsCount;
	private long creationTime;
	private long endTime;
	private long lastActivityTime;
	private ArrayList<NetworkTrackerInfo> networkTrackerInfo;
	private int purchaseCount;
	private UUID sessionId = UUID.randomUUID();
	private float totalPointsEarned;
	private int totalPurchasePrice;
	private int totalVideoWatchedCount;

	public SessionData() {
		this.creationTime = AndroidDeviceInfo.getTimestamp();
		this.lastActivityTime = this.creationTime;
		// -1 means the session has not been ended; the JSON builder then measures duration up to
		// the last activity time instead.
		this.endTime = -1;
		this.totalVideoWatchedCount = 0;
		this.totalPointsEarned = 0.0F;
		// There is one slot per PokktEvents constant, indexed by position; a saved array keeps the
		// length it was created with.
		this.allEventsCount = new int[PokktEvents.values().length];
		this.totalPurchasePrice = 0;
		this.purchaseCount = 0;
		this.networkTrackerInfo = new ArrayList<>();
	}

	public void clearNetworkTrackerInfo() {
		this.networkTrackerInfo.clear();
	}

	/**
	 * Returns the live array, so callers can increment a slot in place without any setter.
	 */
	public int[] getAllEventsCount() {
		return this.allEventsCount;
	}

	public long getCreationTime() {
		return this.creationTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public long getLastActivityTime() {
		return this.lastActivityTime;
	}

	public ArrayList<NetworkTrackerInfo> getNetworkTrackerInfo() {
		return this.networkTrackerInfo;
	}

	public int getPurchaseCount() {
		return this.purchaseCount;
	}

	public UUID getSessionId() {
		return this.sessionId;
	}

	public float getTotalPointsEarned() {
		return this.totalPointsEarned;
	}

	public int getTotalPurchasePrice() {
		return this.totalPurchasePrice;
	}

	public int getTotalVideoWatchedCount() {
		return this.totalVideoWatchedCount;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setLastActivityTime(long lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	/**
	 * Increments the count of every entry matching the id and event; adds a new entry with count 1 if none matches.
	 */
	public void setNetworkTrackerInfo(int id, NetworkTrackerEvents networkTrackerEvents) {
		// match carries the last entry updated across loop turns; when the iterator runs out, null
		// means nothing matched. For example, with the list holding (id 5, event 2, count 3), a
		// call for 5 and 2 raises the count to 4 and adds nothing, while a call for 7 and 2
		// appends (7, 2, 1).
		NetworkTrackerInfo match = null;
		Iterator<NetworkTrackerInfo> it = this.networkTrackerInfo.iterator();
		while (true) {
			NetworkTrackerInfo previousMatch = match;
			if (it.hasNext()) {
				NetworkTrackerInfo candidate = it.next();
				if (candidate.getId() == id && candidate.getEvent() == networkTrackerEvents.getValue()) {
					candidate.setCount(candidate.getCount() + 1);
					match = candidate;
				} else {
					match = previousMatch;
				}
			} else if (previousMatch == null) {
				this.networkTrackerInfo.add(new NetworkTrackerInfo(id, networkTrackerEvents.getValue(), 1));
				return;
			} else {
				return;
			}
		}
	}

	/**
	 * Counts one more purchase on each call and takes no argument.
	 */
	public void setPurchaseCount() {
		this.purchaseCount++;
	}

	/**
	 * Overwrites the total, so the caller must pass the running sum.
	 */
	public void setTotalPointsEarned(float totalPointsEarned) {
		this.totalPointsEarned = totalPointsEarned;
	}

	/**
	 * Adds the given amount to the total purchase price.
	 */
	public void setTotalPurchasePrice(int amount) {
		this.totalPurchasePrice += amount;
	}

	public void setTotalVideoWatchedCount(int totalVideoWatchedCount) {
		this.totalVideoWatchedCount = totalVideoWatchedCount;
	}
}
