/*
 * Tests the socket path from the page to a server. A ComponentNetty bridge call makes the app
 * start NettyService, and the test builds that service from the recorded intent. The service's
 * client then connects to a ServerSocket that the test runs on loopback. Status changes and server
 * text come back to the page as callback scripts, which awaitStatus matches by their socketStatus
 * value. One test drives NettyClient on its own to check how its retries use the client thread.
 */
package com.jalralio.netty;

import android.content.Intent;

import com.jalralio.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.jalralio.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Every run passes the host and port of a TCP server that the test starts on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NettyTest {

    /**
     * Binds loopback only. Address reuse lets a test bind the same port again right after closing
     * it, and the 10-second timeout makes accept fail instead of hanging.
     */
    private static ServerSocket server(int port) throws Exception {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setSoTimeout(10000);
        return server;
    }

    /** A loopback port that nothing listens on. */
    private static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is closed on return, so
        // connections to that port are refused.
        try (ServerSocket closed = server(0)) {
            return closed.getLocalPort();
        }
    }

    /** The page asks ComponentNetty to connect; the host starts the NettyService that it asked for. */
    private static ServiceController<NettyService> connect(AppHost host, int port) throws Exception {
        host.pageFinished();
        // The port goes inside the JSON data as a string; "status" is the callback name.
        host.callNative("ComponentNetty", "connect", "status",
                new JSONObject().put("host", "127.0.0.1").put("port", String.valueOf(port)).toString());
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric doesn't run started services by itself. So the test builds the service from
        // the recorded intent and starts it with start id 1.
        return Robolectric.buildService(NettyService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the callback to report this socket status, and returns the whole answer. */
    private static JSONObject awaitStatus(AppHost host, String callback, int status) throws Exception {
        AppHost.await(() -> {
            String js = host.lastJs();
            // Requires the script to call this callback and to end its JSON with socketStatus. For
            // status 1 this matches "socketStatus":1} but not "socketStatus":10}.
            return js != null && js.startsWith(callback + "(") && js.contains("\"socketStatus\":" + status + "}");
        });
        // Only once the status has matched is the parsed answer fetched.
        return host.awaitJs(callback);
    }

    private static String read(Socket socket, int length) throws Exception {
        socket.setSoTimeout(10000);
        byte[] bytes = new byte[length];
        InputStream in = socket.getInputStream();
        for (int n = 0; n < length; ) {
            // read may return fewer bytes than asked for, so this loops until length bytes have
            // arrived.
            n += in.read(bytes, n, length - n);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void connectStartsTheServiceInForegroundAndAnswersConnected() throws Exception {
        try (AppHost host = AppHost.launch(); ServerSocket server = server(0)) {
            ServiceController<NettyService> service = connect(host, server.getLocalPort());
            // Once accept returns, the service's client has connected.
            Socket first = server.accept();
            assertEquals("连接成功", awaitStatus(host, "status", 1).getString("message"));
            // A connected service runs in the foreground with a notification.
            assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
            // Started again, the service closes its old link before it opens a new one.
            service.startCommand(0, 2);
            // The second start opens a new connection to the same server.
            assertNotNull(server.accept());
            first.setSoTimeout(10000);
            // Read returning -1 shows the service closed the first link.
            assertEquals(-1, first.getInputStream().read());
            service.destroy();
        }
    }

    @Test
    public void refusedConnectionAnswersFailed() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // Nothing listens on this port, so the connection is refused and status -1 is
            // answered.
            ServiceController<NettyService> service = connect(host, closedPort());
            assertEquals("连接失败", awaitStatus(host, "status", -1).getString("message"));
            service.destroy();
        }
    }

    @Test
    public void retriesDoNotNestOnTheClientThread() throws Exception {
        // No service or page is involved: the client alone connects to a closed port, so every
        // attempt fails and it keeps retrying.
        NettyClient client = new NettyClient("127.0.0.1", closedPort());
        List<Integer> depths = new CopyOnWriteArrayList<>();
        client.setListener(new NettyListener() {
            @Override
            public void onServiceStatusConnectChanged(int statusCode) {
                // Only reports made on the client's own thread count. Their stack depth shows
                // whether each retry runs inside the previous one.
                if (Thread.currentThread().getName().equals("client-Netty")) {
                    depths.add(Thread.currentThread().getStackTrace().length);
                }
            }

            @Override
            public void onMessageResponse(String message) {
            }
        });
        client.connect();
        // Waits for at least four reports from the client thread.
        AppHost.await(() -> depths.size() >= 4);
        client.disconnect();
        // The same depth at the second and fourth report means each retry starts at the same
        // depth, not one level deeper per attempt.
        assertEquals(depths.get(1), depths.get(3));
    }

    @Test
    public void sendMessageSendsTrimmedTextAndRefusesBlank() throws Exception {
        try (AppHost host = AppHost.launch(); ServerSocket server = server(0)) {
            ServiceController<NettyService> service = connect(host, server.getLocalPort());
            Socket socket = server.accept();
            awaitStatus(host, "status", 1);
            // The text has spaces on both sides; only the five trimmed bytes reach the server.
            host.callNative("ComponentNetty", "sendMessage", "sent", "{\"sendMessage\":\"  hello  \"}");
            idle();
            // Reads exactly 5 bytes, the length of the trimmed text.
            assertEquals("hello", read(socket, 5));
            // A sent message answers status 0.
            assertEquals("发送数据成功", awaitStatus(host, "sent", 0).getString("message"));
            host.callNative("ComponentNetty", "sendMessage", "blank", "{\"sendMessage\":\"   \"}");
            // Text that trims to nothing isn't sent and answers status 2.
            assertEquals("发送数据为空", awaitStatus(host, "blank", 2).getString("message"));
            service.destroy();
        }
    }

    @Test
    public void serverTextReachesThePage() throws Exception {
        try (AppHost host = AppHost.launch(); ServerSocket server = server(0)) {
            ServiceController<NettyService> service = connect(host, server.getLocalPort());
            Socket socket = server.accept();
            awaitStatus(host, "status", 1);
            // The page gets back the same string, so the client decodes these UTF-8 bytes as
            // UTF-8.
            socket.getOutputStream().write("你好 page".getBytes(StandardCharsets.UTF_8));
            // Server text goes to the fixed page function xviewReceiverNativeSocket, not to a
            // callback the page named.
            JSONObject answer = host.awaitJs("xviewReceiverNativeSocket");
            assertEquals(0, answer.getInt("code"));
            assertEquals("来自服务端数据", answer.getString("message"));
            assertEquals("你好 page", answer.getString("data"));
            service.destroy();
        }
    }

    @Test
    public void clientReconnectsWhenServerComesBackAndDisconnectEndsIt() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // Opened outside try-with-resources because the test closes it and binds the port
            // again.
            ServerSocket server = server(0);
            int port = server.getLocalPort();
            ServiceController<NettyService> service = connect(host, port);
            // Accepting and closing at once drops the client's first link. Closing the server then
            // leaves the port with no listener.
            server.accept().close();
            server.close();
            // The drop reaches the page as status -1.
            awaitStatus(host, "status", -1);
            // Binding the same port again lets the client's next retry find a listener and
            // connect.
            server = server(port);
            Socket socket = server.accept();
            awaitStatus(host, "status", 1);

            host.callNative("ComponentNetty", "disconnect", "status", "");
            idle();
            // Two seconds is the wait for a reconnect that must not come.
            server.setSoTimeout(2000);
            socket.setSoTimeout(10000);
            // The client closed its link on disconnect.
            assertEquals(-1, socket.getInputStream().read());
            // After disconnect the service stops itself.
            AppHost.await(() -> shadowOf(service.get()).isStoppedBySelf());
            try {
                // A timeout here, rather than a connection, shows the client stopped retrying.
                server.accept();
                fail("reconnected after disconnect");
            } catch (SocketTimeoutException expected) {
                // no reconnect follows
            }
            // Sending with no link answers status -1.
            host.callNative("ComponentNetty", "sendMessage", "sent", "{\"sendMessage\":\"x\"}");
            assertEquals("连接断开", awaitStatus(host, "sent", -1).getString("message"));
            server.close();
            service.destroy();
        }
    }
}
