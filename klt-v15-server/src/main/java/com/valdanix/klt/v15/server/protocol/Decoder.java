/*
 * Splits the inbound byte stream into frames that run from a $ byte to the next # byte. With fewer
 * than 7 bytes, or no # yet, it leaves the bytes in place to wait for more. With more than 1024
 * bytes, or a # with no $ before it, the bytes are read and dropped. When several $ bytes come
 * before the #, the bytes before the last one are skipped.
 */
package com.valdanix.klt.v15.server.protocol;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 粘包拆包处理类 */
public class Decoder extends ByteToMessageDecoder {

    private static final Logger LOGGER = LoggerFactory.getLogger(Decoder.class);

    private static final int MIN_FRAME_LENGTH = 7;

    private static final int MAX_FRAME_LENGTH = 1024;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {

        if (in.readableBytes() < MIN_FRAME_LENGTH) {
            byte[] bytes = new byte[in.readableBytes()];
            in.getBytes(in.readerIndex(), bytes);
            LOGGER.error("frame length is less than min length, wait. {}", ByteUtil.getAsciiString(bytes));
            return;
        }
        if (in.readableBytes() > MAX_FRAME_LENGTH) {
            byte[] bytes = new byte[in.readableBytes()];
            in.readBytes(bytes);
            LOGGER.error("not decoded frame length is more than max length, drop. {}", ByteUtil.bytesToHexString(bytes));
            return;
        }

        // Nothing is read in the waiting cases, which ends Netty's decode loop until more bytes
        // arrive.
        int endIndex = in.indexOf(in.readerIndex(), in.writerIndex(), MsgParams.END);
        if (endIndex < 0) {
            return;
        }

        int startIndex = in.indexOf(in.readerIndex(), endIndex, MsgParams.START);

        if (startIndex < 0) {
            byte[] bytes = new byte[endIndex - in.readerIndex() + 1];
            in.readBytes(bytes);
            LOGGER.error("invalid frame with no head, drop. {}", ByteUtil.bytesToHexString(bytes));
            return;
        }

        // Walks forward to the $ nearest the #; for xx$ab$cd#, the frame is $cd# and xx$ab is
        // discarded.
        Integer lastStartIndex = null;

        do {
            lastStartIndex = startIndex;
            startIndex = in.indexOf(startIndex + 1, endIndex, MsgParams.START);
        } while (startIndex >= 0);

        in.readerIndex(lastStartIndex);

        // Bytes after the # stay in the buffer for the next call.
        byte[] bytes = new byte[endIndex + 1 - lastStartIndex];
        in.readBytes(bytes);

        ByteBuf frame = Unpooled.wrappedBuffer(bytes);

        out.add(frame);
    }
}
