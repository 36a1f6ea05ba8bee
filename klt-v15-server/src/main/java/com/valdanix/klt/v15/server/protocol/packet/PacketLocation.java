/*
 * Parses location packet bodies into named values stored with put. unpackBody reads fixed item
 * positions for position, speed, heading, satellites, GPS time, signal, alarm, state and battery,
 * skipping some slots. It also collects the business data kinds found (GPS always, SOS and battery
 * when present) and stores them as businessDataType.
 */
package com.valdanix.klt.v15.server.protocol.packet;

import com.google.common.collect.Sets;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.klt.v15.server.protocol.MsgParams;
import com.valdanix.staff.common.protocol.LocationModeEnum;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PacketLocation extends AbsPacket {
	
	private final Logger LOGGER = LoggerFactory.getLogger(PacketLocation.class);

	public PacketLocation(String packetId) {
		super(packetId);
	}
	
	@Override
	public void unpackBody(List<String> itemList) {
		Long currTime = System.currentTimeMillis();
		Set<BusinessDataEnum> businessDataSet = Sets.newHashSet();
		
		// Items 0 to 2 are not read here; positions are fixed, so the list needs at least 18 items
		// or get throws.
		int index = 3;
		
		businessDataSet.add(BusinessDataEnum.STAFF_GPS);
		
		// GPS纬度指示:‘N’ 北纬/‘S’ 南纬
		super.put("latLocation", itemList.get(index ++));
		// GPS纬度
		Double gpsLatitude = translate2Degree(itemList.get(index ++), 2);
		// The value carries no hemisphere sign; the N/S indicator is kept separately in
		// latLocation.
		super.put("lat", gpsLatitude);
		
		// GPS经度指示:‘E’ 东经/‘W’ 西经
		super.put("lngLocation", itemList.get(index ++));
		// GPS经度
		Double gpsLongitude = translate2Degree(itemList.get(index ++), 3);
		super.put("lng", gpsLongitude);
		
		String item = itemList.get(index ++);
		if (StringUtils.isNotBlank(item)) {
			// GPS 速度(0.0000-999.9)
			// GPS速率 单位:海里/每小时  1海里=1.852km
			Double gpsSpeed = Double.valueOf(item) * 1.852;
			super.put("gpsSpeed", gpsSpeed);
		}
		
		item = itemList.get(index ++);
		if (StringUtils.isNotBlank(item)) {
			// 航向(0.00-359.99)
			super.put("gpsDirection", item);
		}
		
		// GPS状态:‘A’有效/‘V’无效，不做判断，直接跳过
		index ++;
		
		item = itemList.get(index ++);
		if (StringUtils.isNotBlank(item)) {
			// 卫星颗数
			super.put("gpsNum", Integer.parseInt(item));
		}
		
		// 水平精度
		index ++;
		
		item = itemList.get(index ++);
		Long gpsTime = null;
		if (StringUtils.isNotBlank(item)) {
			try {
				// GPS时间 "DDMMYY-HHMMSS" GPS中的UTC时间 格林尼治时间，加8小时
				Date date = DateUtil.parse(item, "ddMMyy-HHmmss");
				// UTC is shifted by 8 hours; on a parse failure the error is logged and
				// worldSeconds is not set.
				date = DateUtil.addMinute(date, 8 * 60);
				gpsTime = date.getTime();
				super.put("worldSeconds", gpsTime);
			} catch (Exception e) {
				LOGGER.error(e.toString(), e);
			}
		}
		
		item = itemList.get(index ++);
		if (StringUtils.isNotBlank(item)) {
			// 信号强度
			super.put("gsmSignalLevel", Integer.parseInt(item));
		}
		
		item = itemList.get(index ++);
		if (StringUtils.isNotBlank(item)) {
			// 设备状态字节，取字段首字符
			byte alarm = item.getBytes()[0];
			super.put(MsgParams.ALARM, alarm);
			// 值为8的位表示SOS报警发生
			int bitInt = 8;
			if ((alarm & bitInt) == bitInt) {
				// SOS上传
				super.put("sosType", "1");
				super.put("sosTime", currTime);
				businessDataSet.add(BusinessDataEnum.STAFF_SOS);
			}
		}
		
		// 状态,支持的状态有0x02(外部GPS定位)和0x01(基站定位)
		item = itemList.get(index ++);
		if (StringUtils.isBlank(item)) {
			// A blank state becomes '0', byte 48, whose low bit is clear, so the mode is GPS.
			item = "0";
		}
		
		byte state = item.getBytes()[0];
		super.put(MsgParams.STATE, state);
		
		int bitInt = 1;
		LocationModeEnum locationModeEnum = null;
		// '1' (49) sets the low bit and gives STATION; '2' (50) gives GPS.
		if ((state & bitInt) == bitInt) {
			locationModeEnum = LocationModeEnum.STATION;
		} else {
			locationModeEnum = LocationModeEnum.GPS;
		}
		// The ordinal is stored, so reordering LocationModeEnum changes this value.
		super.put("locationMode", String.valueOf(locationModeEnum.ordinal()));
		
		index ++;
		
		item = itemList.get(index ++);
		if (StringUtils.isNotBlank(item)) {
			// 电池电量
			super.put("battery", Integer.parseInt(item));
			super.put("batteryTime", currTime);
			businessDataSet.add(BusinessDataEnum.STAFF_BATTERY);
		}
		super.put("businessDataType", this.getBusinessDataType(businessDataSet));
	}
	
	/**
	 *  把度分格式（如“2642.2238”）转换成以度为单位的小数<br>
	 *  前index位为度，其余部分为分
	 * 
	 * @param degreeNum
	 * @param index 度所占的位数
	 * @return
	 */
	private double translate2Degree(String degreeNum, int index) {
		// 形如：2642.2238
		if (degreeNum.length() > index) {
			// "2642.2238" with index 2 gives 26 degrees plus 42.2238 / 60 = 26.70373.
			Double degree = Double.valueOf(degreeNum.substring(0, index));
			
			Double minute = Double.valueOf(degreeNum.substring(index));
			Double minute2degree = minute / 60;
			
			return degree + minute2degree;
		}
		
		// Strings no longer than the degree width are read as whole degrees.
		return Double.valueOf(degreeNum);
	}

}
