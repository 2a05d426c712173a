package com.tellelin.android.data;

/**
 * How the player reaches an RTSP stream: directly, or tunnelled over HTTP on a port.
 */
public class StreamingParamsDTO {

    /**
     * Port of the RTSP-over-HTTP tunnel when none is given.
     */
    private static final int DEFAULT_PORT = 80;

    /**
     * Both fields are final, so an instance never changes after it is built.
     */
    private final boolean rtspOverHttp;
    private final int port;

    public StreamingParamsDTO(boolean rtspOverHttp) {
        // Port 80 is used when no port is given.
        this(rtspOverHttp, DEFAULT_PORT);
    }

    public StreamingParamsDTO(boolean rtspOverHttp, int port) {
        this.rtspOverHttp = rtspOverHttp;
        this.port = port;
    }

    public boolean isRtspOverHttp() {
        return rtspOverHttp;
    }

    public int getPort() {
        return port;
    }
}
