/*
 * Keeps process-wide static state for choosing among ad networks: an ordered list of Network
 * entries with one shared iterator over it, the network currently in use, a map from string keys
 * to AdNetwork objects, and a queue of pending removals. Removal is deferred: removeNetwork only
 * queues an entry and syncNetworkList later applies the queue to the list, so queuing never
 * changes the list structurally while the shared iterator may be walking it. cleanNetworks resets
 * all of this state. The UserDetails and Store singletons are reached through thin pass-through
 * getters and removers.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.model.UserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PokktStorage {
    private static List<Network> networkList = new ArrayList<>();
    private static Iterator<Network> networkIterator = null;
    private static Network currentNetwork = null;

    private static List<Network> removalList = new ArrayList<>();

    private static Map<String, AdNetwork> networkMap = new HashMap<>();


    public static List<Network> getNetworkList() {
        return networkList;
    }

    /**
     * A true argument replaces the shared iterator with a new one starting at the head of the
     * current list. False returns the existing iterator, which is null before the first fresh call
     * and after cleanNetworks.
     */
    public static Iterator<Network> getNetworkIterator(boolean isFresh) {
        Logger.d("Pokkt cache task lock fresh call "+isFresh);
        if(isFresh)
            networkIterator = networkList.iterator();
        return networkIterator;
    }

    public static Network getCurrentNetwork() {
        return currentNetwork;
    }

    public static void setCurrentNetwork(Network network) {
        currentNetwork = network;
    }

    /**
     * Only the reference is stored, so the caller's list becomes the live list. An iterator
     * obtained earlier still walks the previous list until a fresh one is requested.
     */
    public static void setNetworkList(List<Network> list) {
        networkList = list;
    }

    public static AdNetwork getNetworkFromMap(String key) { return networkMap.get(key); }

    public static void putNetworkInMap(String key, AdNetwork adNetwork) {
        networkMap.put(key ,adNetwork);
    }

    public static void removeNetwork(Network network) {
        removalList.add(network);
    }

    /**
     * Every element equal to a queued entry is dropped. The queue is not emptied here, so the same
     * entries are removed again on later syncs until cleanNetworks runs.
     */
    public static void syncNetworkList() {
        networkList.removeAll(removalList);
    }

    /**
     * The list is cleared in place, so a list handed to setNetworkList is emptied as well.
     */
    public static void cleanNetworks() {
        currentNetwork = null;
        networkIterator = null;
        networkMap.clear();
        networkList.clear();
        removalList.clear();
    }

    public static UserDetails getUserDetails(Context context) {
        return UserDetails.getInstance(context);
    }

    public static void removeUserDetails() {
        UserDetails.removeInstance();
    }

    public static Store getStore(Context context) {
        return Store.getInstance(context);
    }

    public static void removeStore() {
        Store.removeInstance();
    }
}
