/*
 * Answers each inbound device message with a message from the cloud back to its source device.
 * Only code "XT" gets a reply, coded "INFO", sent through MsgSender. The method returns true for
 * every message.
 */
package com.valdanix.klt.server;

import com.google.common.base.Strings;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor implements InboundMsgProcessor {

	@Autowired
	private MsgSender msgSender;
	
	@Override
	public boolean processInboundMsg(IMsg msg, boolean hasThrow) {
		//数据转发
		DeviceMsg res = DeviceMsg.newMsgFromCloud();
		res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());

		// No branch changes this, so the result is always true.
		boolean needThrowUp = true;
		String msgCode = msg.getMsgCode();

		switch(msgCode){
			case "XT":
				res.setMsgCode("INFO");
				break;
			default:
				break;
		}

		// A reply goes out only when the switch set a code, which happens only for "XT".
		if (!Strings.isNullOrEmpty(res.getMsgCode())) {
			msgSender.sendMsg(res);
		}
		return needThrowUp;
	}

}
