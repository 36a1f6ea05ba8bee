/*
 * Packet R, which inherits the no-op unpackBody and null packBody.
 */
package com.valdanix.klt.v15.server.protocol.packet;

public class PacketR extends AbsPacket {
	
	public PacketR() {
		super("R");
	}
	
}
