/*
 * Bound to INFO; pack replies with the packet id as default-charset bytes, while unpack reads
 * nothing.
 */
package com.valdanix.klt.server.packet;

/**
 * info
 * 
 */
public class PacketINFO extends AbstractPacket {

	public PacketINFO() {
		super("INFO");
	}

	@Override
	public byte[] pack() {

		String packetId = getPacketId();
		return packetId.getBytes();
	}

	@Override
	public void unpack(String[] strings) {


	}

}
