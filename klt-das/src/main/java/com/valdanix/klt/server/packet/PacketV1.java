/*
 * Decodes a combined location, battery and SOS report. unpack reads the same time, flag,
 * coordinate, speed, direction and date fields as the H packet, plus an SOS code at index 9 and a
 * battery level at index 10. setParams then puts position, battery and SOS entries and builds the
 * business data set. Parse errors are logged and setParams still runs. Nothing is put when the fix
 * flag is neither A nor B, so battery and SOS are dropped as well.
 */
package com.valdanix.klt.server.packet;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.staff.common.protocol.LocationModeEnum;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基站定位包
 * 
 */
public class PacketV1 extends AbstractPacket {
	private final Logger LOGGER = LoggerFactory.getLogger(PacketV1.class);

	private Date gpsTime;
	private String gpsLatitude;
	private String nOrS;
	private String gpsLongitude;
	private String eOrW;
	private String gpsSpeed;
	private String gpsDirection;
	private boolean isValid = false;
	private String stationNumber = "3";
	private List<StationParams> stationParams = Lists.newArrayList();
	private String energyLevel;
	private String mcc;
	private String mnc;
	private boolean stateSos = false;

	public PacketV1() {
		super("V1");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {
		try {
			isValid = strings[1].equals("A") || strings[1].equals("B");
			int msgLength = strings.length;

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
				gpsTime = DateUtil.parse(dateStr + timeStr, "ddMMyyHHmmss");
				// UTC时间转北京时间
				gpsTime = DateUtil.addMinute(gpsTime, 8 * 60);

				// The SOS code is read only when the array holds fewer than 12 fields, and only
				// "8" sets stateSos. Longer messages leave it false.
				if (msgLength < 12) {
					stateSos = strings[9].equals("8");
				}

				// Index 10 holds the battery level, which setParams later reports with the fix
				// time as its timestamp.
				energyLevel = strings[10];
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		setParams();
	}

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

			super.put("battery", energyLevel);
			// The battery timestamp reuses the shifted fix time, whereas sosTime takes the
			// server's current clock.
			super.put("batteryTime", gpsTime.getTime());
			if (stateSos) {
				super.put("sosType", "1");
				super.put("sosTime", new Date().getTime());
			}

			setBusinessDataType();
		}
	}

	private void setBusinessDataType() {
		Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
		if (isValid) {
			businessDataSet.add(BusinessDataEnum.STAFF_GPS);
		}
		// STAFF_BATTERY is added without a condition, but this method is only reached from inside
		// the isValid branch of setParams.
		businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);

		if (stateSos) {
			businessDataSet.add(BusinessDataEnum.STAFF_SOS);
		}

		super.put("businessDataType", getBusinessDataType(businessDataSet));
	}

	/**
	 * Holds one cell station's lac, cid and rx as strings, set only through its setters.
	 */
	public class StationParams {
		private String lac;
		private String cid;
		private String rx;

		public String getLac() {
			return lac;
		}

		public void setLac(String lac) {
			this.lac = lac;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getRx() {
			return rx;
		}

		public void setRx(String rx) {
			this.rx = rx;
		}

	}
}
