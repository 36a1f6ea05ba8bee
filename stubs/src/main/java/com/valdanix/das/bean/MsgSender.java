/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das.bean;

import com.valdanix.das.NettyUtil;
import com.valdanix.das.cloud.CloudPlatform;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Sends a message to the cloud, or to a device on the connection that device is bound to. */
@Component
public class MsgSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(MsgSender.class);

    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    @Autowired
    private ISimpleMsgResolver resolver;

    @Autowired
    private CloudPlatform cloudPlatform;

    /** Binds a connected device to its connection until the connection closes. */
    public void bind(String deviceId, Channel channel) {
        NettyUtil.setClientId(channel, deviceId);
        channels.put(deviceId, channel);
        channel.closeFuture().addListener(future -> channels.remove(deviceId, channel));
    }

    public void sendMsg(IMsg msg) {
        if (DeviceGuid.getCloudType().equals(msg.getTargetDeviceType())) {
            cloudPlatform.receive(msg);
            return;
        }
        Channel channel = channels.get(msg.getTargetDeviceId());
        if (channel == null) {
            LOGGER.warn("device {} is not connected, {} not sent", msg.getTargetDeviceId(), msg.getMsgCode());
            return;
        }
        ByteBuffer buf = resolver.msgToBuf(msg);
        buf.flip();
        channel.writeAndFlush(Unpooled.wrappedBuffer(buf));
    }
}
