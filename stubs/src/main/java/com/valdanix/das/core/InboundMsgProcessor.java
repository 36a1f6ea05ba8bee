/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das.core;

import com.valdanix.das.msg.IMsg;

public interface InboundMsgProcessor {

    /** @return true where the message is to be handed up to the cloud */
    boolean processInboundMsg(IMsg msg, boolean hasThrow);
}
