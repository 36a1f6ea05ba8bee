/*
 * TCP server for this protocol; the base class runs it, and this class supplies Decoder to split
 * inbound bytes into frames.
 */
package com.valdanix.klt.v15.server;

import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;
import com.valdanix.klt.v15.server.protocol.Decoder;

import io.netty.handler.codec.ByteToMessageDecoder;

import org.springframework.stereotype.Component;

@Component
public class Server extends AbsSimpleTcpServer {


    @Override
    protected ByteToMessageDecoder getFrameDecoder() {
        return new Decoder();
    }
}
