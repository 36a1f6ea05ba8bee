/*
 * Turns a battery report into a battery entry and a STAFF_BATTERY business data type.
 */
package com.valdanix.klt.server.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;

import java.util.Set;

/**
 * 电量上报
 * 
 */
public class PacketV4 extends AbstractPacket {

	public PacketV4() {
		super("V4");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {
		// Index 1 is the level and index 0 is not read, so an array with fewer than two fields
		// throws out of unpack.
		String energyLevel = strings[1];

		super.put("battery", energyLevel);
		setBusinessDataType();
	}

	private void setBusinessDataType() {
		Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
		businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);

		super.put("businessDataType", getBusinessDataType(businessDataSet));
	}

}
