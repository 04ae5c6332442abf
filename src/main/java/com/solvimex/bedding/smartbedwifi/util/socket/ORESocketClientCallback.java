package com.solvimex.bedding.smartbedwifi.util.socket;

/**
 * All five events are abstract, so every subclass must implement connect, connect failure,
 * disconnect, write failure and receive, even as no-ops.
 */
public abstract class ORESocketClientCallback {

    /**
     * socket 连接成功
     * @param socketClient
     */
    public abstract void onConnectSuccess(ORESocketClient socketClient);
    /**
     * socket 连接失败
     * @param socketClient
     */
    public abstract void onConnectFailed(ORESocketClient socketClient);
    /**
     * socket 断开连接
     * @param socketClient
     */
    public abstract void onDisconnect(ORESocketClient socketClient);
    /**
     * socket 写命令失败
     * @param socketClient
     * @param order
     */
    public abstract void onWriteFailed(ORESocketClient socketClient, byte[] order);
    /**
     * socket 接收数据
     * @param socketClient
     * @param data
     */
    public abstract void onReceive(ORESocketClient socketClient, byte[] data);

}
