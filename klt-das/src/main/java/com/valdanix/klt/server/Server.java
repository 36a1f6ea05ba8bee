/*
 * A TCP server whose only customisation is its frame decoder, a new Decoder per call, because a
 * ByteToMessageDecoder holds per-connection buffered bytes.
 */
package com.valdanix.klt.server;

import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;

import io.netty.handler.codec.ByteToMessageDecoder;

import org.springframework.stereotype.Component;

/**
 * Tcp server
 *
 */
@Component
public class Server extends AbsSimpleTcpServer {

    protected ByteToMessageDecoder getFrameDecoder() {
        return new Decoder();
    }

}
