/*
 * Bound to identifier AGPS; pack returns an empty array and unpack ignores its input.
 */
package com.valdanix.klt.server.packet;

/**
 * agps
 * 
 */
public class PacketAGPS extends AbstractPacket {

	public PacketAGPS() {
		super("AGPS");
	}

	@Override
	public byte[] pack() {
		return new byte[0];
	}

	@Override
	public void unpack(String[] strings) {

	}

}
