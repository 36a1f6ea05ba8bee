/* Plain stand-in for the cloud platform, a host that is not part of this project. */
package com.valdanix.das.cloud;

import com.alibaba.fastjson.JSON;
import com.valdanix.das.msg.IMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/** Writes each message handed up to the cloud as one JSON line in the log. */
@Component
public class CloudPlatform {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudPlatform.class);

    public void receive(IMsg msg) {
        LOGGER.info("cloud <- {} {}", msg.getClass().getSimpleName(), JSON.toJSONString(msg));
    }
}
