/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.common.protocol.packet;

import com.valdanix.common.protocol.BusinessDataEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** A packet's id and the params it decodes or encodes. */
public abstract class AbstractPacket {

    private final String packetId;

    private Map<String, Object> paramMap = new HashMap<>();

    public AbstractPacket(String packetId) {
        this.packetId = packetId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void put(String key, Object value) {
        paramMap.put(key, value);
    }

    public Object get(String key) {
        return paramMap.get(key);
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    /** The business data a packet carries: the names of the set's members, in the enum's order, joined by commas. */
    public String getBusinessDataType(Set<BusinessDataEnum> businessDataSet) {
        EnumSet<BusinessDataEnum> sorted = EnumSet.noneOf(BusinessDataEnum.class);
        sorted.addAll(businessDataSet);
        return sorted.stream().map(Enum::name).collect(Collectors.joining(","));
    }
}
