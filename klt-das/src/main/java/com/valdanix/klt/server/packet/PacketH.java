/*
 * Decodes a GPS fix from split text fields. unpack checks the validity flag in field 1 and
 * converts coordinates, speed and time into fields, then setParams puts them as keyed entries and
 * tags the packet STAFF_GPS. Fields arrive as time, flag, latitude, N/S, longitude, E/W, speed in
 * knots, direction and date. A parse error is logged and unpack still goes on to setParams.
 */
package com.valdanix.klt.server.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.staff.common.protocol.LocationModeEnum;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GPS
 * 
 */
public class PacketH extends AbstractPacket {
	private final Logger LOGGER = LoggerFactory.getLogger(PacketH.class);

	private Date gpsTime;
	private String gpsLatitude;
	private String nOrS;
	private String gpsLongitude;
	private String eOrW;
	private String gpsSpeed;
	private String gpsDirection;
	private boolean isValid = false;

	public PacketH() {
		super("H");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {
		try {
			// Status A or B counts as a usable fix; anything else skips all parsing, and setParams
			// then puts nothing.
			isValid = strings[1].equals("A") || strings[1].equals("B");
			if (isValid) {
				String timeStr = strings[0];
				gpsLatitude = String.valueOf(degreeNumChange(strings[2], 2));
				nOrS = strings[3];
				gpsLongitude = String.valueOf(degreeNumChange(strings[4], 3));
				eOrW = strings[5];
				// 航速由节转换为km/h
				gpsSpeed = String
						.valueOf(Double.valueOf(strings[6]) * 1.852);
				gpsDirection = strings[7];
				String dateStr = strings[8];
				// The date is placed before the time to match the pattern, so a time part of
				// 083000 becomes 08:30:00, and then 16:30:00 after the 480-minute shift.
				gpsTime = DateUtil.parse(dateStr + timeStr, "ddMMyyHHmmss");
				// UTC时间转北京时间
				gpsTime = DateUtil.addMinute(gpsTime, 8 * 60);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		setParams();
	}

	private void setParams() {
		if (isValid) {
			super.put("worldSeconds", gpsTime.getTime());

			super.put("locationMode",
					String.valueOf(LocationModeEnum.GPS.ordinal()));
			super.put("lat", gpsLatitude);
			super.put("latLocation", nOrS);
			super.put("lng", gpsLongitude);
			super.put("lngLocation", eOrW);
			super.put("gpsSpeed", gpsSpeed);
			super.put("gpsDirection", gpsDirection);

			setBusinessDataType();
		}
	}

	private void setBusinessDataType() {
		Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
		if (isValid) {
			businessDataSet.add(BusinessDataEnum.STAFF_GPS);
		}
		super.put("businessDataType", getBusinessDataType(businessDataSet));
	}

	/**
	 * Splits a degrees-minutes value after index digits and adds minutes/60. For example,
	 * 3114.4000 with index 2 gives 31 + 14.4/60 = 31.24. A string no longer than index is parsed
	 * as plain degrees.
	 */
	private double degreeNumChange(String degreeNum, int index) {
		if (degreeNum.length() > index) {
			Double degree = Double.valueOf(degreeNum.substring(0, index));
			Double minute = Double.valueOf(degreeNum.substring(index));
			Double minute2degree = minute / 60D;
			return degree + minute2degree;
		}
		return Double.valueOf(degreeNum);
	}
}
