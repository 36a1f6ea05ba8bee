/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** The DAS node's settings: das.node-id and the TCP port das.port. */
@Component
public class DasConfig {

    @Value("${das.node-id}")
    private String dasNodeId;

    @Value("${das.port}")
    private int port;

    public String getDasNodeId() {
        return dasNodeId;
    }

    public int getPort() {
        return port;
    }
}
