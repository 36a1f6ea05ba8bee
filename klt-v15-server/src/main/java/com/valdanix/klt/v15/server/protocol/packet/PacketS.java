/*
 * Location packet with identifier S; all body parsing is inherited from PacketLocation.
 */
package com.valdanix.klt.v15.server.protocol.packet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketS extends PacketLocation {

	private final Logger LOGGER = LoggerFactory.getLogger(PacketS.class);

	public PacketS() {
		super("S");
	}

}
