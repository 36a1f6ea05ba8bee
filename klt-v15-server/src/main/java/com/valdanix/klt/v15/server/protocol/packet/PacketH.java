/*
 * Location packet with identifier H; all body parsing is inherited from PacketLocation.
 */
package com.valdanix.klt.v15.server.protocol.packet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketH extends PacketLocation {

	private final Logger LOGGER = LoggerFactory.getLogger(PacketH.class);

	public PacketH() {
		super("H");
	}

}
