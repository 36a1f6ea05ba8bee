/*
 * Turns one '#'-terminated ASCII frame into a MsgWrap of comma-separated fields and hands it to
 * the subclass, and wraps a subclass-encoded body in the outgoing frame layout. decode drops the
 * final byte, splits the text on commas, fills header, device code, message code and data, then
 * calls onDecodeMsg. A frame with fewer than three fields is still passed on, flagged invalid, so
 * the subclass decides how to report it. encode asks onEncodeMsg for the body and surrounds it
 * with '*', "hq", the target device id, commas and '#'.
 */
package com.valdanix.klt.server;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.IMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server包编码解码器
 */
public abstract class FrameCodec {

    private static final Logger LOGGER = LoggerFactory.getLogger(FrameCodec.class);

    /**
     * 解码
     *
     * @param ctx     解码上下文
     * @param buf     待解码的数据
     * @return 报文对象，可以为null
     */
    protected List<IMsg> decode(ChannelHandlerContext ctx, ByteBuffer buf) {
        MsgWrap wrap = matchedFrame(buf);
        if (wrap == null) {
            return null;
        }
        return onDecodeMsg(ctx, wrap);
    }

    /**
     * 解析报文
     *
     * @param buf
     * @return
     */
    private MsgWrap matchedFrame(ByteBuffer buf) {
        MsgWrap wrap = new MsgWrap();
        ByteBuf byteBuf = Unpooled.wrappedBuffer(buf);
        //去除结束符#
        int readableBytes = byteBuf.readableBytes();
        // The last byte is taken to be the '#' and is left out. An empty buffer would make this
        // size -1, and the allocation would throw.
        byte[] bytes = new byte[readableBytes - 1];
        byteBuf.readBytes(bytes);

        String messageAscii = ByteUtil.getAsciiString(bytes);
        wrap.setMessageAscii(messageAscii);

        // String.split drops trailing empty fields. For example, "*hq,8800,XT,1,2" gives header
        // "*hq" (the '*' stays in it), device "8800", code "XT" and data ["1","2"].
        String[] messageArray = messageAscii.split(",");
        int messageArrayLength = messageArray.length;

        // Fewer than three fields cannot supply header, device and code. The wrap is returned
        // rather than null so that the subclass can raise an alarm with the frame text.
        if (ArrayUtils.isEmpty(messageArray) || messageArrayLength < 3) {
            LOGGER.error("invalid frame [{}]", messageAscii);
            wrap.valid = false;
            return wrap;
        }
        wrap.setHeader(messageArray[0]);
        wrap.setDeviceCode(messageArray[1]);
        wrap.setMsgCode(messageArray[2]);
        // The data holds every field after the code, and it is an empty array when the frame has
        // exactly three fields.
        String[] dataString = Arrays.copyOfRange(messageArray, 3, messageArrayLength);
        wrap.setData(dataString);


        return wrap;
    }

    /**
     * 根据解码后的包数据，解码为业务实例
     *
     * @param ctx     上下文
     * @param wrap 待处理的包数据
     * @return 解析后的IMsg消息体
     */
    protected abstract List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap);

    /**
     * 编码一个业务实例
     *
     * @param msg
     * @return 编码后的内容
     */
    protected abstract byte[] onEncodeMsg(IMsg msg);

    /**
     * 编码报文
     *
     * @param msg
     * @return
     */
    protected ByteBuffer encode(IMsg msg) {
        // The body is built first and may be empty; the framing below is written around whatever
        // comes back.
        byte[] content = onEncodeMsg(msg);
        // 起始符号(1 Bytes) ,固定字符hq,设备唯一编码 ,内容，结束符号(1 Bytes)
        ByteBuf byteBuf = Unpooled.buffer();
        byteBuf.writeByte('*');
        // String.getBytes() here uses the platform default charset, as does the device id below.
        byteBuf.writeBytes("hq".getBytes());
        byteBuf.writeBytes(",".getBytes());
        byteBuf.writeBytes(msg.getTargetDeviceId().getBytes());
        byteBuf.writeBytes(",".getBytes());
        byteBuf.writeBytes(content);
        byteBuf.writeByte('#');
        // The assembled bytes are copied into a heap ByteBuffer of exactly their length.
        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(bytes);
        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.put(bytes);

        return byteBuffer;
    }

    /**
     * Holds the parsed fields of one frame for onDecodeMsg. As an inner class it needs an
     * enclosing FrameCodec instance. messageAscii keeps the frame text without its '#', for logs
     * and alarm descriptions.
     */
    protected class MsgWrap {
        private String header;
        private String deviceCode;
        private String data[];
        private String tailer;
        // 功能号
        private String msgCode;
        /**
         * Starts true; matchedFrame clears it only when a frame has fewer than three fields.
         */
        private boolean valid = true;
        //调试使用
        private String messageAscii;

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public void setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public String[] getData() {
            return data;
        }

        public void setData(String[] data) {
            this.data = data;
        }

        public String getTailer() {
            return tailer;
        }

        public void setTailer(String tailer) {
            this.tailer = tailer;
        }

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public String getMessageAscii() {
            return messageAscii;
        }

        public void setMessageAscii(String messageAscii) {
            this.messageAscii = messageAscii;
        }
    }
}
