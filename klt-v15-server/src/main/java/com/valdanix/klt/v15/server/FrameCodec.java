/*
 * Converts between raw frame bytes and IMsg objects and leaves message-specific work to
 * subclasses. On decode, AbsPacket.unpackItemList splits the bytes into text items, and the items
 * go to onDecodeMsg when there are at least three. On encode, the message code, a parameter flag
 * and the items from onEncodeMsg are joined with commas. The result is then wrapped as head,
 * length text, body, tail and a newline byte. Head and tail are read from the message as hex
 * strings, so a reply needs the values decoded from its request.
 */
package com.valdanix.klt.v15.server;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.IMsg;
import com.valdanix.klt.v15.server.protocol.MsgParams;
import com.valdanix.klt.v15.server.protocol.packet.AbsPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FrameCodec {
    private static final Logger LOGGER = LoggerFactory.getLogger(FrameCodec.class);

    protected List<IMsg> decode(ChannelHandlerContext ctx, ByteBuffer buf) {
        ByteBuf byteBuf = Unpooled.wrappedBuffer(buf);

        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);
        List<String> itemList = AbsPacket.unpackItemList(bytes);

        // The subclass reads items 0 to 2 without bounds checks, so a frame with fewer than three
        // items stops here and null is returned.
        if (CollectionUtils.isEmpty(itemList) || itemList.size() < 3) {
            LOGGER.error("invalid frame. {}", JSON.toJSONString(itemList));
            return null;
        }

        return onDecodeMsg(ctx, itemList);
    }

    abstract protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, List<String> itemList);

    abstract protected List<String> onEncodeMsg(IMsg msg);

    protected ByteBuffer encode(IMsg msg) {
        List<String> itemList = Lists.newArrayList();
        itemList.add(msg.getMsgCode());
        //写入参数标记 0
        itemList.add("0");
        itemList.addAll(onEncodeMsg(msg));

        String frame = Joiner.on(",").join(itemList);

        // Leading and trailing commas enclose the body; for example, code RA with encoded items
        // [1] gives ",RA,0,1,", which is 8 bytes.
        frame = "," + frame + ",";

        byte[] frameBytes = frame.getBytes();

        ByteBuf byteBuf = Unpooled.buffer();


        String head = (String) msg.get(MsgParams.FRAME_HEAD);
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(head));

        // The body length is cast to one byte, so only its low 8 bits are written, as hex text
        // produced by ByteUtil; MsgResolver reads this field back by parsing it as hex.
        byte length = (byte) frameBytes.length;
        byteBuf.writeBytes(ByteUtil.getBytes(ByteUtil.byteToHexStringFillZero(length)));

        byteBuf.writeBytes(frameBytes);

        String tail = (String) msg.get(MsgParams.FRAME_TAIL);
        byteBuf.writeBytes(ByteUtil.hexStringToBytes(tail));

        // Every encoded frame ends with a newline byte after the tail.
        byteBuf.writeByte(0x0a);

        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);

        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.put(bytes);
        return byteBuffer;
    }
}
