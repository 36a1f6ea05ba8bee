/*
 * Links the TCP layer and the message core for this protocol. bufToMsg and msgToBuf delegate to
 * FrameCodec, and the onDecodeMsg and onEncodeMsg hooks map between comma items and packets.
 * Packet classes are found by reflection as Packet plus the message code, in AbsPacket's package,
 * so a new code needs such a class. Decoded logins and position reports become messages addressed
 * to the cloud. The first login on a channel also yields a connection message that carries the
 * node id and the remote IP.
 */
package com.valdanix.klt.v15.server;

import com.google.common.collect.Lists;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.util.StringUtils;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.klt.v15.server.protocol.MsgCodes;
import com.valdanix.klt.v15.server.protocol.MsgParams;
import com.valdanix.klt.v15.server.protocol.packet.AbsPacket;

import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgResolver extends FrameCodec implements ISimpleMsgResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(FrameCodec.class);

    @Autowired
    private DasConfig dasConfig;

    /**
     * Returns an empty list when decoding throws, and otherwise whatever decode returns, including
     * null for a frame with fewer than three items.
     */
    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
        List<IMsg> list = Lists.newArrayList();
        try {
            list = super.decode(ctx, buf);
        } catch (Exception e) {
            LOGGER.error(e.toString());
        }
        return list;
    }

    @Override
    public ByteBuffer msgToBuf(IMsg msg) {
        // Errors are logged and rethrown, so the caller still sees the failure.
        try {
            return super.encode(msg);
        } catch (Exception e) {
            LOGGER.error(e.toString());
            throw e;
        }
    }

    @Override
    protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, List<String> itemList) {
        List<IMsg> msgList = Lists.newArrayList();

        // Item 1 is the message code; it picks both the packet class and the branch below.
        String msgCode = itemList.get(1);

        AbsPacket packet = unPackByMsgCode(msgCode, itemList);

        // An unknown code or a body that fails to unpack gives an empty list, so nothing is
        // forwarded.
        if (packet == null) {
            return msgList;
        }


        // Item 0 holds the head character followed by the frame length in hex; for "$1A", the head
        // is stored as hex "24" and the length as 26.
        String head = itemList.get(0).substring(0, 1);
        packet.put(MsgParams.FRAME_HEAD, ByteUtil.bytesToHexString(head.getBytes()));
        String length = itemList.get(0).substring(1);
        packet.put(MsgParams.FRAME_LENGTH, Long.parseLong(length, 16));
        packet.put(MsgParams.MSG_CODE, itemList.get(1));
        packet.put(MsgParams.DEVICE_CODE, itemList.get(2));
        // The last item is taken as the tail and stored as the hex of its bytes, the form encode
        // turns back into bytes.
        String tail = itemList.get(itemList.size() - 1);
        packet.put(MsgParams.FRAME_TAIL, ByteUtil.bytesToHexString(tail.getBytes()));

        Map<String, Object> paramMap = packet.getParamMap();

        String deviceCode = (String) packet.get(MsgParams.DEVICE_CODE);

        switch (msgCode) {
            case MsgCodes.LOGIN:

                // The connection message is added only while the channel has no client id, and it
                // goes into the list ahead of the login message.
                if (StringUtils.isBlank(NettyUtil.getClientId(ctx.channel()))) {//真正开始登陆
                    addDeviceConnectionMsg(ctx, msgList, deviceCode);
                }

                addDeviceMsg(msgList, deviceCode, msgCode, paramMap);

                break;
            // Both position codes are forwarded unchanged; codes not listed here are decoded but
            // produce no messages.
            case MsgCodes.POSITION_H:
            case MsgCodes.POSITION_S:
                addDeviceMsg(msgList, deviceCode, msgCode, paramMap);
            default:
                break;
        }

        return msgList;
    }

    /**
     * Builds the class name from the code, so R gives PacketR; a missing class or a failed
     * unpackBody is logged and gives null.
     */
    private AbsPacket unPackByMsgCode(String msgCode, List<String> itemList) {

        AbsPacket bPacket = null;
        // 先初始化对象
        String packageName = AbsPacket.class.getPackage().getName();
        String className = packageName + ".Packet" + msgCode;

        try {
            bPacket = (AbsPacket) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        if (bPacket == null) {
            LOGGER.error("packet instance is null");
            return null;
        }

        try {
            bPacket.unpackBody(itemList);
            return bPacket;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The connection message is sent from the device, under the fixed type KLT4G, to the cloud.
     */
    private void addDeviceConnectionMsg(ChannelHandlerContext ctx, List<IMsg> msgList, String deviceId) {
        DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
        dcMsg.setSourceDevice("KLT4G", deviceId);
        dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        dcMsg.setConnected(true);
        dcMsg.setDasNodeId(dasConfig.getDasNodeId());
        dcMsg.setTerminalIp(NettyUtil.getChannelRemoteIP(ctx.channel()));
        msgList.add(dcMsg);
    }

    private void addDeviceMsg(List<IMsg> msgList, String deviceId, String msgCode, Map<String, Object> paramMap) {
        DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud();
        deviceMsg.setSourceDevice("KLT4G", deviceId);
        deviceMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
        deviceMsg.setMsgCode(msgCode);
        deviceMsg.getParams().putAll(paramMap);
        // The tag comes from a businessDataType entry, if the packet set one.
        deviceMsg.setTag(paramMap.get("businessDataType"));
        msgList.add(deviceMsg);
    }

    @Override
    protected List<String> onEncodeMsg(IMsg msg) {

        AbsPacket bPacket = null;
        // 先初始化对象
        String packageName = AbsPacket.class.getPackage().getName();
        // Same reflection lookup, keyed by the outgoing code, so RA gives PacketRA, the class
        // MsgProcessor builds its reply body with.
        String className = packageName + ".Packet" + msg.getMsgCode();

        try {
            bPacket = (AbsPacket) Class.forName(className).newInstance();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }

        // Returns null when no packet class can be made for the code.
        if (bPacket == null) {
            return null;
        }

        // The packet is given the message's params, from which packBody builds the body items.
        bPacket.setParamMap(msg.getParams());

        return bPacket.packBody();
    }
}
