/*
 * Converts between device frames and platform messages. bufToMsg turns data that does not start
 * with '*' into an alarm. Other data goes through FrameCodec.decode, which calls onDecodeMsg. That
 * method loads the class "Packet" plus the message code from AbstractPacket's package, unpacks the
 * data fields into a parameter map and builds a cloud-bound DeviceMsg, preceded on some codes by a
 * DeviceConnectionMsg when the channel has no client id yet. msgToBuf runs the reverse path
 * through encode and onEncodeMsg, using the same class lookup. The alarm codes used are "0" for a
 * bad start byte, "1" for too few fields and "2" for an unknown or unparsable packet.
 */
package com.valdanix.klt.server;

import com.google.common.collect.Lists;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.common.util.StringUtils;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.DeviceAlarmMsg;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.klt.server.packet.AbstractPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 消息处理
 *
 */
@Component
public class MsgResolver extends FrameCodec implements ISimpleMsgResolver {

	private static final Logger LOGGER = LoggerFactory.getLogger(FrameCodec.class);

	@Autowired
	private DasConfig dasConfig;

    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {

    	 List<IMsg> list = Lists.newArrayList();
		 ByteBuf byteBuf = Unpooled.wrappedBuffer(buf);
		 //粗略判断包是否符合规则
		 byte tmpByte = byteBuf.getByte(byteBuf.readerIndex());
		 if('*' != tmpByte){
			 byte[] tmpBytes = new byte[byteBuf.readableBytes()];
			 byteBuf.getBytes(byteBuf.readerIndex(),tmpBytes);
			 String messageAscii = ByteUtil.getAsciiString(tmpBytes);
			 String clientId = NettyUtil.getClientId(ctx.channel());
			 // The alarm is added only when the channel already has a client id; otherwise the bad
			 // data yields an empty list.
			 if(!StringUtils.isBlank(clientId)){
			 	//包存在问题，添加异常事件消息
			 	addAlarmMsg(list, clientId, messageAscii, "0");
			 }
			 return list;
		 }

		 // If decode throws, the error is logged and the empty list created above is returned.
		 try{
			 list = super.decode(ctx, buf);
		 }catch(Exception e){
			 LOGGER.error(e.toString());
		 }

		return list;
    }

    private void addAlarmMsg(List<IMsg> msgList, String clientId, String message, String alarmCode){
		DeviceAlarmMsg deviceAlarmMsg = new DeviceAlarmMsg();
		deviceAlarmMsg.setMsgCode("9999");
		deviceAlarmMsg.setSourceDevice("KLTXK", clientId);
		deviceAlarmMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		deviceAlarmMsg.setAlarmCode(alarmCode);
		deviceAlarmMsg.setAlarmDescription(message);
		msgList.add(deviceAlarmMsg);
	}

    @Override
    public ByteBuffer msgToBuf(IMsg msg)  {
		ByteBuffer byteBuffer = null;
    	try{
			byteBuffer = super.encode(msg);
		}catch (Exception e){
    		LOGGER.error(e.toString());
    		// Encode errors are logged and then propagated to the caller, not swallowed.
    		throw e;
		}
		return byteBuffer;
    }

	@Override
	protected List<IMsg> onDecodeMsg(ChannelHandlerContext ctx, MsgWrap wrap) {
    	List<IMsg> msgList = Lists.newArrayList();
    	//不符合规则的数据（非协议自身错误）
    	if(!wrap.isValid()){
			String sourceDeviceId = NettyUtil.getClientId(ctx.channel());
			if(!StringUtils.isBlank(sourceDeviceId)){
				addAlarmMsg(msgList, sourceDeviceId, wrap.getMessageAscii(), "1");
			}
			return msgList;
		}
		String deviceCode = wrap.getDeviceCode();
		String[] data = wrap.getData();
		String msgCode = wrap.getMsgCode();

		// The result is null when no class matches the code or when unpack throws, and both cases
		// become alarm "2".
		AbstractPacket bPacket = unPackByMsgCode(msgCode,data);
		if(bPacket == null){
			String sourceDeviceId = NettyUtil.getClientId(ctx.channel());
			if(!StringUtils.isBlank(sourceDeviceId)){
				addAlarmMsg(msgList, sourceDeviceId, wrap.getMessageAscii(), "2");
			}
			//不能识别的包
			return msgList;
		}
		Map<String, Object> paramMap = bPacket.getParamMap();

		String clientId = NettyUtil.getClientId(ctx.channel());

		// For "XT", "VP1", "ALRM", "V4" and "V1", a channel without a client id gets a connection
		// message placed before the data message. "H" only ever adds the data message. Any other
		// code with a packet class yields an empty list.
		switch(msgCode){
			case "XT":
				if(StringUtils.isBlank(clientId)){
					addDeviceConnectionMsg(ctx, msgList, deviceCode);
				}
				addDeviceMsg(msgList, deviceCode, msgCode, paramMap);
				break;
			case "VP1":
			case "ALRM":
			case "V4":
			case "V1":
				if(StringUtils.isBlank(clientId)){
					addDeviceConnectionMsg(ctx, msgList, deviceCode);
				}
				addDeviceMsg(msgList, deviceCode, msgCode, paramMap);
				break;
			case "H":
				addDeviceMsg(msgList, deviceCode, msgCode, paramMap);
				break;
			default:
				break;
		}

		return msgList;

	}

	@Override
	protected byte[] onEncodeMsg(IMsg msg) {
		AbstractPacket bPacket = null;
		String packageName = AbstractPacket.class.getPackage().getName();
		// For example, code "XT" resolves to com.valdanix.klt.server.packet.PacketXT. Reflection
		// needs an accessible no-argument constructor.
		String className = packageName+".Packet"+ msg.getMsgCode();
		try {
			bPacket = (AbstractPacket) Class.forName(className).newInstance();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		if(bPacket == null){
			// Without a packet class the body is empty, so encode still produces a frame with
			// nothing between the device id and '#'.
			return ByteUtil.EMPTY_BYTE;
		}

		bPacket.setParamMap(msg.getParams());
		return bPacket.pack();
	}

	private AbstractPacket unPackByMsgCode(String msgCode, String[] data) {
		AbstractPacket bPacket = null;
		String packageName = AbstractPacket.class.getPackage().getName();
		String className = packageName+".Packet"+ msgCode;
		try {
			bPacket = (AbstractPacket) Class.forName(className).newInstance();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		if(bPacket == null){
			LOGGER.error("packet instance is null");
			return null;
		}
		try {
			bPacket.unpack(data);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}

		return bPacket;
	}

	/**
	 * The connection message records the device code as source, the node id from DasConfig and the
	 * channel's remote IP.
	 */
	private void addDeviceConnectionMsg(ChannelHandlerContext ctx, List<IMsg> msgList, String deviceId){
		DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
		dcMsg.setSourceDevice("KLTXK", deviceId);
		dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		dcMsg.setConnected(true);
		dcMsg.setDasNodeId(dasConfig.getDasNodeId());
		dcMsg.setTerminalIp(NettyUtil.getChannelRemoteIP(ctx.channel()));
		msgList.add(dcMsg);
	}

	private void addDeviceMsg(List<IMsg> msgList, String deviceId,String msgCode, Map<String, Object> paramMap){
		DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud();
		deviceMsg.setSourceDevice("KLTXK", deviceId);
		deviceMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		deviceMsg.setMsgCode(msgCode);
		deviceMsg.getParams().putAll(paramMap);
		// The tag is the "businessDataType" parameter, which is null when the packet did not set
		// it.
		deviceMsg.setTag(paramMap.get("businessDataType"));
		msgList.add(deviceMsg);
	}


}
