/*
 * Holds three connection settings that ORESocketClient reads when it opens a socket. Values are
 * gathered in the nested Builder and copied once by build, so later changes to the Builder do not
 * affect a config already built.
 */
package com.solvimex.bedding.smartbedwifi.util.socket;

/**
 * ORESocketClient 的连接参数，时间单位为毫秒
 */
public class ORESocketClientConfig {

    /**
     * Passed to Socket.connect. If never set it stays 0, which Socket treats as waiting without
     * limit.
     */
    private int connectTimeout;
    //超过该时间未收到任何数据则断开连接，0 为不超时
    private int readTimeout;
    /**
     * Applied with setTcpNoDelay; true sends small writes at once instead of batching them.
     */
    private boolean tcpNoDelay;

    private ORESocketClientConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        tcpNoDelay = builder.tcpNoDelay;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public static class Builder {
        private int connectTimeout;
        private int readTimeout;
        private boolean tcpNoDelay;

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
            return this;
        }

        public ORESocketClientConfig build() {
            return new ORESocketClientConfig(this);
        }
    }
}
