// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.entity;

/**
 * Stand-in for the game platform SDK's error: the page receives its fields as data.
 */
public class MrError {
    public int code;
    public String msg;

    public MrError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
