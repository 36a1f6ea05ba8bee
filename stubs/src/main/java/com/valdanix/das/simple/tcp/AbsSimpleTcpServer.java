/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.das.simple.tcp;

import com.valdanix.das.DasConfig;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TCP server of a DAS node: each connection's frames, cut by the server's own decoder, go through the resolver;
 * a connection message binds its device to the connection and goes up to the cloud, any other message goes to
 * the processor and, where it says so, up to the cloud.
 */
public abstract class AbsSimpleTcpServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

    @Autowired
    private DasConfig dasConfig;

    @Autowired
    private ISimpleMsgResolver resolver;

    @Autowired
    private InboundMsgProcessor processor;

    @Autowired
    private MsgSender msgSender;

    protected abstract ByteToMessageDecoder getFrameDecoder();

    public void start() {
        new ServerBootstrap()
                .group(new NioEventLoopGroup(1), new NioEventLoopGroup())
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(getFrameDecoder(), new FrameHandler());
                    }
                })
                .bind(dasConfig.getPort()).syncUninterruptibly();
        LOGGER.info("DAS node {} listening on port {}", dasConfig.getDasNodeId(), dasConfig.getPort());
    }

    private class FrameHandler extends SimpleChannelInboundHandler<ByteBuf> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            List<IMsg> msgs = resolver.bufToMsg(ctx, frame.nioBuffer());
            if (msgs == null) {
                return;
            }
            for (IMsg msg : msgs) {
                if (msg instanceof DeviceConnectionMsg) {
                    msgSender.bind(msg.getSourceDeviceId(), ctx.channel());
                    msgSender.sendMsg(msg);
                } else if (processor.processInboundMsg(msg, false)) {
                    msgSender.sendMsg(msg);
                }
            }
        }
    }
}
