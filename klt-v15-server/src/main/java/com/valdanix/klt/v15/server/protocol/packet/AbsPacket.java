/*
 * Base for packets whose body is a comma-separated item list; subclasses override unpackBody and
 * packBody, and the static helpers convert between body bytes and items.
 */
package com.valdanix.klt.v15.server.protocol.packet;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.protocol.packet.AbstractPacket;

import java.nio.charset.Charset;
import java.util.List;

public abstract class AbsPacket extends AbstractPacket {

	protected static final String SPLIT_STR = ",";
	
	public AbsPacket(String packetId) {
		super(packetId);
	}
	
	public void unpackBody(List<String> itemList) {
		
	}
	
	public List<String> packBody() {
		return null;
	}

	public static List<String> unpackItemList(byte[] bytes) {
		String string = ByteUtil.getAsciiString(bytes, "UTF-8");
		return Splitter.on(SPLIT_STR).trimResults().splitToList(string);
	}
	
	public static byte[] packDataItemList(List<String> dataList) {
		// Nulls are skipped, so a null item shifts every later field left instead of leaving an
		// empty slot.
		String content = Joiner.on(SPLIT_STR).skipNulls().join(dataList);
		return content.getBytes(Charset.forName("UTF-8"));
	}
	
}
