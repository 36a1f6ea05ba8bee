/*
 * Decodes a GPS fix that carries no date or time. The validity flag sits in field 0, and
 * coordinates, hemispheres, speed and direction follow at indexes 1 to 6. Because no time is sent,
 * the fix is stamped with the server clock during unpack. setParams then puts the same keys as the
 * other GPS packets and tags STAFF_GPS; parse errors are only logged.
 */
package com.valdanix.klt.server.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.staff.common.protocol.LocationModeEnum;

import java.util.Date;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * GPS及其基站定位包
 */
public class PacketVP1 extends AbstractPacket {
	private final Logger LOGGER = LoggerFactory.getLogger(PacketVP1.class);

	private Date gpsTime;
	private String gpsLatitude;
	private String nOrS;
	private String gpsLongitude;
	private String eOrW;
	private String gpsSpeed;
	private String gpsDirection;
	private boolean isValid = false;

	public PacketVP1() {
		super("VP1");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {
		try {
			isValid = strings[0].equals("A") || strings[0].equals("B");
			if (isValid) {
				gpsLatitude = String.valueOf(degreeNumChange(strings[1], 2));
				nOrS = strings[2];
				gpsLongitude = String.valueOf(degreeNumChange(strings[3], 3));
				eOrW = strings[4];
				// 航速由节转换为km/h
				gpsSpeed = String
						.valueOf(Double.valueOf(strings[5]) * 1.852);
				gpsDirection = strings[6];
				// The server's clock at unpack is used as the fix time, so no UTC offset is added,
				// unlike the packets that carry a date.
				gpsTime = new Date();

			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		setParams();
	}

	/**
	 * Longitude uses index 3: for example, 12128.4000 gives 121 + 28.4/60 ≈ 121.4733, and the
	 * minutes may carry a fraction.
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

}
