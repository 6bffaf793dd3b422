// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.entity.response;

/**
 * Stand-in for the game platform SDK's sign-in result.
 */
public class ResponseLoginData {
    private String time;
    private String uid;
    private String vsign;

    public ResponseLoginData(String time, String uid, String vsign) {
        this.time = time;
        this.uid = uid;
        this.vsign = vsign;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getVsign() {
        return vsign;
    }
}
