/*
 * Describes one ad network: its name, a class name, integration type, id, a JSON string and a
 * caching timeout, and is Serializable so instances can be stored or passed whole. Identity rests
 * only on name, because equals and hashCode both use it, so two networks sharing a name count as
 * equal in sets and maps. getCustomData builds its key/value map from the JSON string through
 * Parser.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.util.Parser;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class Network implements Serializable {

    /**
     * Changing this value makes Network instances serialized with the current value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2L;
    private String name = "";
    private String className = "";
    private String jsonData = "";
    private String integrationType = "";
    private String networkId = "";
    /**
     * The empty map doubles as the "not parsed yet" marker checked by getCustomData.
     */
    private Map<String, String> customData = Collections.EMPTY_MAP;
    private long cachingTimeOut = 0L;


    public Network() {
        super();
    }

    /**
     * Argument order differs from field order: integration type comes before network id, and the
     * JSON string comes last.
     */
    public Network(String name, String className, String integrationType,
                   String networkId, String jsonData) {
        this.name = name;
        this.className = className;
        this.jsonData = jsonData;
        this.integrationType = integrationType;
        this.networkId = networkId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        Network network = (Network) o;
        return this.name.equals(network.name);
    }

    public long getCachingTimeOut() {
        return cachingTimeOut;
    }

    public String getClassName() {
        return this.className;
    }

    // custom data is parsed lazily from the json data on first access
    public Map<String, String> getCustomData() {
        // If parsing yields an empty map, the parse runs again on the next call; a non-empty
        // result is kept even if setJsonData is called later.
        if (this.customData.isEmpty()) {
            this.customData = Parser.parseCustomNetworkData(this.jsonData);
        }
        return customData;
    }

    public String getIntegrationType() {
        return this.integrationType;
    }

    public String getName() {
        return this.name;
    }

    public String getNetworkId() {
        return this.networkId;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public void setCachingTimeOut(long cachingTimeOut) {
        this.cachingTimeOut = cachingTimeOut;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setName(String name) {
        this.name = name;
    }
}
