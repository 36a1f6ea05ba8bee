/*
 * Splits the inbound byte stream into frames that run from a '*' byte to the first '#' after it,
 * as a Netty ByteToMessageDecoder. Each call looks at everything currently readable. Too little
 * data is left in place to wait for more, and too much is consumed and discarded. Bytes before a
 * '*' are emitted as a buffer of their own, and a frame still missing its '#' stays buffered for a
 * later call.
 */
package com.valdanix.klt.server;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解码器
 *
 */
public class Decoder extends ByteToMessageDecoder {

    private static final Logger LOGGER = LoggerFactory.getLogger(Decoder.class);

    /**
     * 最小帧长度，帧以起始标示位(*)开始，以结束符号(#)结束
     */
    private static final int MIN_FRAME_LENGTH = 20;

    private static final int MAX_FRAME_LENGTH = 1024;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        int readableBytes = in.readableBytes();

        // The mark lets the short-data branch rewind after it reads the bytes for logging.
        in.markReaderIndex();
        
        // Under 20 bytes, the bytes are read only to log them and the index is reset, so nothing
        // is consumed and the check runs again once more bytes arrive.
        if (readableBytes < MIN_FRAME_LENGTH) {
            byte[] bytes = new byte[readableBytes];
            in.readBytes(bytes);
            in.resetReaderIndex();
            LOGGER.error("data[{}] less than min length[{}], wait", ByteUtil.getAsciiString(bytes), MIN_FRAME_LENGTH);
            return;
        }

        // Over 1024 readable bytes, everything is consumed and nothing is added to out, so the
        // whole backlog is discarded.
        if (readableBytes > MAX_FRAME_LENGTH) {
            byte[] bytes = new byte[readableBytes];
            in.readBytes(bytes);
            LOGGER.error("data[{}] more than max length[{}], drop", ByteUtil.getAsciiString(bytes), MAX_FRAME_LENGTH);
            return;
        }

        /*
         * 根据读指针和写指针推算，在可读索引位置，查找指定字符的位置
         */
        int startIndex = in.indexOf(in.readerIndex(), in.writerIndex(), (byte) '*');

        // With no '*' anywhere, all readable bytes are consumed and passed on as one buffer.
        if (startIndex < 0) {
            byte[] bytes = new byte[readableBytes];
            in.readBytes(bytes);
            LOGGER.error("header is not found,data[{}], drop", ByteUtil.getAsciiString(bytes));
            ByteBuf frame = Unpooled.wrappedBuffer(bytes);
            out.add(frame);
            return;
        } else if (startIndex > in.readerIndex()) {
            byte[] tmpBytes = new byte[startIndex - in.readerIndex()];
            in.readBytes(tmpBytes);
            LOGGER.error("header is invalid,data[{}], drop", ByteUtil.getAsciiString(tmpBytes));
            ByteBuf frame = Unpooled.wrappedBuffer(tmpBytes);
            out.add(frame);
            return;
        }

        /*
         * 从起始符位置到写指针之间，查找结束符
         */
        int endIndex = in.indexOf(startIndex, in.writerIndex(), (byte) '#');
        // No '#' yet, so nothing is consumed and the partial frame waits for more data.
        if (endIndex < 0) {
            return;
        }

        // The length includes both markers: a '*' at 0 and a '#' at 24 give 25 bytes. Because
        // startIndex equals the reader index here, exactly the frame is consumed and any trailing
        // bytes remain for the next call.
        byte[] messageBytes = new byte[endIndex + 1 - startIndex];
        in.readBytes(messageBytes);
        ByteBuf frame = Unpooled.wrappedBuffer(messageBytes);
        out.add(frame);
    }
}
