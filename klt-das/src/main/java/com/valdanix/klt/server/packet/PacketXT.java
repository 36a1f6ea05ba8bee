/*
 * Heartbeat packet: unpack copies the first field into the status entry, and pack returns an empty
 * array.
 */
package com.valdanix.klt.server.packet;

/**
 * 心跳包
 * 
 */
public class PacketXT extends AbstractPacket {

	public PacketXT() {
		super("XT");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {
		
		super.put("status", strings[0]);
	}

}
