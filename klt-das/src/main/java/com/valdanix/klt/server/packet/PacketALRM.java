/*
 * Decodes an ALRM packet whose first field flags an SOS. unpack sets stateSos, then setParams puts
 * the SOS entries and the business data type.
 */
package com.valdanix.klt.server.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;

import java.util.Date;
import java.util.Set;

/**
 * SOS
 * 
 */
public class PacketALRM extends AbstractPacket {

	private boolean stateSos = false;

	public PacketALRM() {
		super("ALRM");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {
		// Only the exact text "1" raises the flag; any other value, such as "01", leaves it false,
		// and an empty array throws.
		stateSos = strings[0].equals("1");

		setParams();
	}

	private void setParams() {
		if (stateSos) {
			super.put("sosType", "1");
			super.put("sosTime", new Date().getTime());
		}

		setBusinessDataType();
	}

	private void setBusinessDataType() {
		Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
		if (stateSos) {
			businessDataSet.add(BusinessDataEnum.STAFF_SOS);
		}

		// With no SOS the set is empty, yet the businessDataType entry is still put.
		super.put("businessDataType", getBusinessDataType(businessDataSet));
	}
}
