/*
 * Adds two duties to the framework packet for subclasses: pack encodes what is sent, and unpack
 * reads a frame's split fields.
 */
package com.valdanix.klt.server.packet;

/**
 * 包基类：按功能号(Packet+功能号)查找，解包帧的数据项，打包下发的内容
 *
 */
public abstract class AbstractPacket extends com.valdanix.common.protocol.packet.AbstractPacket {

	public AbstractPacket(String packetId) {
		super(packetId);
	}

	public abstract byte[] pack();

	public abstract void unpack(String[] strings);

}
