/*
 * Answers inbound device messages. A login (R) gets a login acknowledgement (RA) with result code
 * 1, addressed back to the sending device type and id. Other codes get no reply. The reply copies
 * the request's frame head, tail and device code, because FrameCodec.encode writes the head and
 * tail by these keys.
 */
package com.valdanix.klt.v15.server;

import com.google.common.base.Strings;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.klt.v15.server.protocol.MsgCodes;
import com.valdanix.klt.v15.server.protocol.MsgParams;
import com.valdanix.klt.v15.server.protocol.packet.AbsPacket;
import com.valdanix.klt.v15.server.protocol.packet.PacketRA;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 逻辑处理类 */

@Component
public class MsgProcessor implements InboundMsgProcessor {

    @Autowired
    private MsgSender msgSender;


    @Override
    public boolean processInboundMsg(IMsg msg, boolean hasThrow) {

        DeviceMsg res = DeviceMsg.newMsgFromCloud();
        res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
        boolean needThrowUp = true;
        String msgCode = msg.getMsgCode();

        AbsPacket resBody = null;

        switch (msgCode) {
            case MsgCodes.LOGIN:
                res.setMsgCode(MsgCodes.LOGIN_ACK);
                resBody = new PacketRA();
                resBody.put(MsgParams.RESULT_CODE, "1");
                break;
            default:
                break;
        }

        // Only a reply that was given a code is sent, and the switch above sets one only for
        // LOGIN.
        if (!Strings.isNullOrEmpty(res.getMsgCode())) {
            res.getParams().put(MsgParams.FRAME_HEAD, msg.get(MsgParams.FRAME_HEAD));
            res.getParams().put(MsgParams.FRAME_TAIL, msg.get(MsgParams.FRAME_TAIL));
            res.getParams().put(MsgParams.DEVICE_CODE, msg.get(MsgParams.DEVICE_CODE));

            // Adds the packet's params, here the result code, on top of the copied frame fields.
            if (resBody != null) {
                res.getParams().putAll(resBody.getParamMap());
            }

            msgSender.sendMsg(res);

        }
        // Set to true at the start and never changed, so every call returns true.
        return needThrowUp;
    }
}
