/*
 * Runs one TCP connection at a time for the main thread. connect creates a socket, bound to the
 * given Network when there is one, and starts a worker thread that connects, reads and then
 * reports the close; send queues writes on a single background executor. Every outcome goes
 * through post, which switches to the main looper and drops events from any socket that is no
 * longer mSocket, so after disconnect or a new connect the old socket stays silent. mSocket and
 * mConnected are the shared state, changed by connect, disconnect and the runnables that post
 * queues. read splits the incoming bytes into brace-balanced JSON objects and reports one
 * onReceive for each.
 */
package com.solvimex.bedding.smartbedwifi.util.socket;

import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP 客户端，在主线程调用。connect 和 send 在后台线程执行，不阻塞调用者；所有回调都 post 到主线程。
 * 对端每次写一个 JSON 对象：收到的字节流按完整的 JSON 对象切分，每个对象回调一次 onReceive。
 * readTimeout 内没有收到数据就断开并回调 onDisconnect。onDisconnect 只在已建立的连接断开时回调；
 * disconnect 或新的 connect 之后，旧连接的事件不再回调。
 */
public class ORESocketClient {

    private static final String TAG = "ORESocketClient";

    /**
     * Event codes handed from worker threads to post. EVENT_CLOSED always comes with a socket and
     * is rewritten to EVENT_DISCONNECT or EVENT_CONNECT_FAILED before delivery, so no callback
     * sees it.
     */
    private static final int EVENT_CONNECTED = 1;
    private static final int EVENT_RECEIVE = 2;
    private static final int EVENT_WRITE_FAILED = 3;
    //连接结束：未连上为连接失败，已连上为断开
    private static final int EVENT_CLOSED = 4;
    private static final int EVENT_DISCONNECT = 5;
    private static final int EVENT_CONNECT_FAILED = 6;

    private final ORESocketClientConfig mConfig;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    //写操作按顺序在这个线程执行
    private final ExecutorService mWriteExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read once per event when the event is delivered. When it is null the event's state changes
     * still happen, but nothing is reported.
     */
    private ORESocketClientCallback mCallback;
    //当前连接，只在主线程修改
    private Socket mSocket;
    /**
     * Set only when EVENT_CONNECTED for the current socket is handled on the main thread. Until
     * then send refuses to write, even if the worker thread has already connected.
     */
    private boolean mConnected;

    public ORESocketClient(ORESocketClientConfig config) {
        mConfig = config;
    }

    public void setCallback(ORESocketClientCallback callback) {
        mCallback = callback;
    }

    /**
     * network 不为 null 时 socket 绑定到该网络（如设备热点，没有外网）。结果回调 onConnectSuccess 或 onConnectFailed。
     */
    public void connect(final String host, final int port, final Network network) {
        // Tears down any previous socket first. post's identity check then drops that socket's
        // pending events, and a link that was established reports onDisconnect before the new
        // attempt starts.
        disconnect();
        final Socket socket;
        try {
            socket = network != null ? network.getSocketFactory().createSocket() : new Socket();
        } catch (IOException e) {
            // With a null socket, post delivers onConnectFailed unconditionally, and mSocket stays
            // null.
            post(null, EVENT_CONNECT_FAILED, null);
            return;
        }
        // Set before the thread starts, so that post's identity check accepts this socket's
        // events.
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.setTcpNoDelay(mConfig.isTcpNoDelay());
                    // With a nonzero read timeout, the blocking read throws once the peer has been
                    // silent that long. That ends read and leads to EVENT_CLOSED.
                    socket.setSoTimeout(mConfig.getReadTimeout());
                    socket.connect(new InetSocketAddress(host, port), mConfig.getConnectTimeout());
                } catch (Exception e) {
                    //host 为 null、地址无效、超时或被拒绝
                    post(socket, EVENT_CLOSED, null);
                    return;
                }
                // Both events are queued on the same handler in order, so EVENT_CONNECTED has set
                // mConnected before the later EVENT_CLOSED runs; that close is therefore reported
                // as onDisconnect.
                post(socket, EVENT_CONNECTED, null);
                read(socket);
                post(socket, EVENT_CLOSED, null);
            }
        }, TAG).start();
    }

    /**
     * 按大括号深度（字符串外）切出完整的 JSON 对象，对象之间的其它字节丢弃。读超时、对端关闭或出错时返回。
     */
    private void read(Socket socket) {
        // frame and the brace and string state live across read calls, so an object split over two
        // TCP segments is joined before it is posted.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int len;
            while ((len = in.read(buffer)) != -1) {
                for (int i = 0; i < len; i++) {
                    byte b = buffer[i];
                    // Outside an object every byte up to the next '{' is skipped, so separators
                    // such as newlines between objects never reach onReceive.
                    if (depth == 0 && b != '{') {
                        continue;
                    }
                    frame.write(b);
                    if (inString) {
                        if (escape) {
                            escape = false;
                        } else if (b == '\\') {
                            escape = true;
                        } else if (b == '"') {
                            inString = false;
                        }
                    } else if (b == '"') {
                        inString = true;
                    } else if (b == '{') {
                        depth++;
                    } else if (b == '}' && --depth == 0) {
                        // toByteArray returns a copy, so the reset that follows does not change
                        // the array that was posted.
                        post(socket, EVENT_RECEIVE, frame.toByteArray());
                        frame.reset();
                    }
                }
            }
        } catch (IOException e) {
            //读超时或连接已关闭
        }
    }

    /**
     * 断开当前连接，已连上时回调 onDisconnect；正在连接时取消连接，不回调。
     */
    public void disconnect() {
        Socket socket = mSocket;
        if (socket == null) {
            return;
        }
        boolean wasConnected = mConnected;
        // State is cleared before the close, so the worker's later EVENT_CLOSED no longer matches
        // mSocket and is dropped. Only the onDisconnect posted here is delivered.
        mSocket = null;
        mConnected = false;
        closeQuietly(socket);
        if (wasConnected) {
            // Posted with a null socket so that it passes post's filter even though mSocket is
            // already null.
            post(null, EVENT_DISCONNECT, null);
        }
    }

    /**
     * 未连接或写失败时回调 onWriteFailed
     */
    public void send(final byte[] data) {
        // The socket is captured now, so a queued write still goes to this connection; if it fails
        // after a reconnect, post drops the failure.
        final Socket socket = mSocket;
        if (socket == null || !mConnected) {
            post(null, EVENT_WRITE_FAILED, data);
            return;
        }
        // The single-thread executor runs writes one at a time in the order they were submitted,
        // so two messages never interleave on the stream.
        mWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    post(socket, EVENT_WRITE_FAILED, data);
                }
            }
        });
    }

    public boolean isConnect() {
        return mSocket != null && mConnected;
    }

    /**
     * 对端 IP，如 "192.168.1.23"；未连接时为 null
     */
    public String getRemoteIp() {
        InetAddress address = isConnect() ? mSocket.getInetAddress() : null;
        return address == null ? null : address.getHostAddress();
    }

    /**
     * 在主线程回调。socket 为 null 的事件总是回调；其它事件只在该 socket 仍是当前连接时回调，
     * EVENT_CLOSED 同时结束当前连接。
     */
    private void post(final Socket socket, final int event, final byte[] data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copied into a local because EVENT_CLOSED is rewritten below.
                int type = event;
                if (socket != null) {
                    if (socket != mSocket) {
                        return;
                    }
                    if (type == EVENT_CONNECTED) {
                        mConnected = true;
                    } else if (type == EVENT_CLOSED) {
                        // A close before EVENT_CONNECTED was handled means the attempt failed; a
                        // close after it means an established link dropped.
                        type = mConnected ? EVENT_DISCONNECT : EVENT_CONNECT_FAILED;
                        mSocket = null;
                        mConnected = false;
                        closeQuietly(socket);
                    }
                }
                ORESocketClientCallback callback = mCallback;
                if (callback == null) {
                    return;
                }
                switch (type) {
                    case EVENT_CONNECTED:
                        callback.onConnectSuccess(ORESocketClient.this);
                        break;
                    case EVENT_RECEIVE:
                        callback.onReceive(ORESocketClient.this, data);
                        break;
                    case EVENT_WRITE_FAILED:
                        callback.onWriteFailed(ORESocketClient.this, data);
                        break;
                    case EVENT_CONNECT_FAILED:
                        callback.onConnectFailed(ORESocketClient.this);
                        break;
                    case EVENT_DISCONNECT:
                        callback.onDisconnect(ORESocketClient.this);
                        break;
                }
            }
        });
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 十六进制字符串转字节，大小写均可；奇数长度时丢弃最后半个字节，如 "32413" 得到 {0x32, 0x41}
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Two characters per byte: the high nibble comes from the even index, the low nibble
            // from the next. For "32413" the length is 5 / 2 = 2, so the '3' at index 4 is never
            // read.
            result[i] = (byte) (Character.digit(hex.charAt(i * 2), 16) << 4 | Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return result;
    }

    /**
     * 每个字节两位大写十六进制，无分隔符，如 {0x0A, (byte) 0xFF} 得到 "0AFF"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF yields 0..255, so (byte) 0xFF formats as FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
