/*
 * Last handler in the client pipeline. It turns channel events into NettyListener status codes and
 * decodes each inbound byte array as UTF-8 for onMessageResponse. It also writes a heartbeat line
 * when an idle event reports the writer idle.
 */
package com.jalralio.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;

import me.jessyan.art.utils.LogUtils;

public class NettyClientHandler extends SimpleChannelInboundHandler<byte[]> {
    private static final String TAG = "NettyClientHandler";
    private NettyListener listener;

    public NettyClientHandler(NettyListener listener) {
        this.listener = listener;
    }

    /**
     * 心跳请求处理
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object obj) throws Exception {
        if (obj instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) obj).state();
            // The heartbeat is a string, so StringEncoder turns it into UTF-8 bytes, ending with
            // the platform line separator.
            if (state == IdleState.WRITER_IDLE) {
                // write heartbeat to server
                ctx.channel().writeAndFlush("Heartbeat" + System.getProperty("line.separator"));
            }
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.debugInfo(TAG, "channelActive");
        // NettyClient's connect listener also reports success, so the listener can receive
        // STATUS_CONNECT_SUCCESS twice for one connection.
        listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_SUCCESS);
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) throws Exception {
        LogUtils.debugInfo(TAG, "channelInactive");
        listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_CLOSED);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogUtils.debugInfo(TAG, "exceptionCaught");
        // Closing the context then leads to channelInactive, which reports closed once more.
        listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_CLOSED);
        cause.printStackTrace();
        ctx.close();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, byte[] bytes) throws Exception {
        //服务器给客户端发回的字符串
        listener.onMessageResponse(new String(bytes, CharsetUtil.UTF_8));
    }

}
