/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das.simple;

import com.valdanix.das.msg.IMsg;

import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.List;

/** Turns a device's frame into messages, and a message to a device into bytes. */
public interface ISimpleMsgResolver {

    List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf);

    /** The encoded message, written up to its position: the caller flips it. */
    ByteBuffer msgToBuf(IMsg msg);
}
