/*
 * Packet RA, whose body is a single item: the stored result code as text.
 */
package com.valdanix.klt.v15.server.protocol.packet;

import com.valdanix.klt.v15.server.protocol.MsgParams;

import java.util.Collections;
import java.util.List;

public class PacketRA extends AbsPacket {
	
	public PacketRA() {
		super("RA");
	}
	
	@Override
	public List<String> packBody() {
		// A result code must be put first, or toString throws NullPointerException.
		Object resultCode = super.get(MsgParams.RESULT_CODE);
		return Collections.singletonList(resultCode.toString());
	}

}
