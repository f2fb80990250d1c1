/*
 * Keeps one TCP connection to host and port with Netty, and reports status through NettyListener.
 * connect starts a thread that runs connectServer, and connectServer blocks on the channel's close
 * future inside synchronized(this). When the channel closes, its finally block reports closed,
 * shuts down the event loop group and calls reconnect. reconnect sleeps, then starts a new thread,
 * until disconnect clears isNeedReconnect or the retry count runs out. setListener has to be
 * called before connect, because the listener is used without a null check.
 */
package com.jalralio.netty;

import android.os.SystemClock;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import me.jessyan.art.utils.LogUtils;

public class NettyClient {
    private static final String TAG = "NettyClient";
    public String host;
    public int tcp_port;
    private volatile boolean isConnect = false;
    private volatile boolean isNeedReconnect = false;
    private volatile boolean isConnecting = false;
    /**
     * Static, so the count is shared by all clients. It drops by one per attempt and is reset to
     * the maximum by connect.
     */
    private static int reconnectNum = Integer.MAX_VALUE;
    /**
     * Milliseconds to wait between a close and the next attempt.
     */
    private long reconnectIntervalTime = 3000;

    /**
     * This value is applied doubled, so a connect gives up after 20000 ms.
     */
    private static final Integer CONNECT_TIMEOUT_MILLIS = 10000;

    private Channel channel;
    private EventLoopGroup group;
    private NettyListener listener;

    public NettyClient(String host, int tcp_port) {
        this.host = host;
        this.tcp_port = tcp_port;
    }

    /**
     * 初始化连接
     */
    public void connect() {
        // Skips the call while an attempt has marked itself as connecting.
        if (isConnecting) return;
        Thread clientThread = new Thread("client-Netty") {
            @Override
            public void run() {
                super.run();
                // Turns retries back on and refills the count, so connect works again after a
                // disconnect.
                isNeedReconnect = true;
                reconnectNum = Integer.MAX_VALUE;
                connectServer();
            }
        };
        clientThread.start();
    }

    /**
     * 连接
     */
    private void connectServer() {
        // The lock is held for the whole connection, including the wait on closeFuture and the
        // reconnect in finally. Each retry runs on a new thread once this one lets the lock go.
        synchronized (this) {
            // When already connected, the new thread leaves without doing anything.
            if (!isConnect) {
                isConnecting = true;

                // A new group is built for each attempt, because finally shuts the previous one
                // down.
                group = new NioEventLoopGroup();

                Bootstrap bootstrap = new Bootstrap()
                        .group(group)
                        .option(ChannelOption.TCP_NODELAY, true)
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS * 2)
                        .channel(NioSocketChannel.class)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            public void initChannel(SocketChannel ch) throws Exception {
                                // Outbound strings are encoded as UTF-8, and each inbound buffer
                                // reaches the handler as a byte[] for it to decode.
                                ch.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));//字符串编码
                                ch.pipeline().addLast(new ByteArrayDecoder());
                                ch.pipeline().addLast(new NettyClientHandler(listener));
                            }
                        });
                ChannelFuture future = null;
                try {
                    // The listener runs before sync returns. If the connect fails, sync throws
                    // before future is assigned, so control moves to catch and then finally.
                    future = bootstrap.connect(host, tcp_port)
                            .addListener(new ChannelFutureListener() {
                                @Override
                                public void operationComplete(ChannelFuture future) throws Exception {
                                    if (future.isSuccess()) {
                                        LogUtils.debugInfo(TAG, "连接成功");
                                        listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_SUCCESS);
                                        isConnect = true;
                                        // sendMsgToServer writes through this stored channel.
                                        channel = future.channel();//获取到channel,可以利用它进行消息通信
                                    } else {
                                        LogUtils.debugInfo(TAG, "连接失败");
                                        listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_CLOSED);
                                        isConnect = false;
                                    }
                                    // The flag is cleared after success and after failure alike.
                                    isConnecting = false;
                                }
                            })
                            .sync();

                    //等待连接关闭
                    future.channel().closeFuture().sync();
                    LogUtils.debugInfo(TAG, "断开连接");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether the channel closed normally or by exception. It reports
                    // closed, shuts the group down and tries a reconnect on a new thread.
                    isConnect = false;
                    listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_CLOSED);
                    // future is still null when the connect itself threw, since it is assigned
                    // only after sync returns.
                    if (null != future) {
                        if (future.channel() != null && future.channel().isOpen()) {
                            future.channel().close();
                        }
                    }
                    group.shutdownGracefully();
                    //重连
                    reconnect();
                    LogUtils.debugInfo(TAG, "断开连接");
                }

            }
        }
    }

    /**
     * Stops retries. Shutting down the group closes the channel, which releases the closeFuture
     * wait; finally then reports closed again, and reconnect finds isNeedReconnect false.
     */
    public void disconnect() {
        LogUtils.debugInfo(TAG, "断开连接");
        listener.onServiceStatusConnectChanged(NettyListener.STATUS_CONNECT_CLOSED);
        isNeedReconnect = false;
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    public void reconnect() {
        Log.e(TAG, "reconnect");
        // The conditions are checked again after the sleep, in case disconnect or a connect
        // changed them meanwhile. For example, setReconnectNum(2) allows one retry: 2 becomes 1
        // and it retries, then 1 becomes 0 and the second check fails.
        if (isNeedReconnect && reconnectNum > 0 && !isConnect) {
            reconnectNum--;
            SystemClock.sleep(reconnectIntervalTime);
            if (isNeedReconnect && reconnectNum > 0 && !isConnect) {
                Log.e(TAG, "重新连接");
                new Thread(this::connectServer, "client-Netty").start();
            }
        }
    }

    /**
     * 发送消息
     */
    public boolean sendMsgToServer(String msg, ChannelFutureListener listener) {
        // Returns false without writing when there is no channel or no connection, and the
        // listener is attached only when a write happens.
        boolean flag = channel != null && isConnect;
        if (flag) {
            // The text is trimmed and then encoded to UTF-8 by StringEncoder in the pipeline.
            ChannelFuture channelFuture = channel.writeAndFlush(msg.trim());  //写数据
            channelFuture.addListener(listener);
        }
        return flag;
    }

    public boolean sendMsgToServer(byte[] msg, ChannelFutureListener listener) {
        boolean flag = channel != null && isConnect;
        if (flag) {
            // The bytes are copied into a new buffer, which passes StringEncoder unchanged because
            // it is not a String.
            ByteBuf buf = Unpooled.copiedBuffer(msg);
            ChannelFuture channelFuture = channel.writeAndFlush(buf);
            channelFuture.addListener(listener);
        }
        return flag;
    }


    /**
     * Writes the static count, so it changes the retry limit of every client.
     */
    public void setReconnectNum(int reconnectNum) {
        NettyClient.reconnectNum = reconnectNum;
    }

    public void setReconnectIntervalTime(long reconnectIntervalTime) {
        this.reconnectIntervalTime = reconnectIntervalTime;
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Changes only the flag, not the channel, yet it decides whether sends and retries go ahead.
     */
    public void setConnectStatus(boolean status) {
        this.isConnect = status;
    }

    public void setListener(NettyListener listener) {
        this.listener = listener;
    }
}
