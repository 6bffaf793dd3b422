package com.mrcn.sdk.entity;

/**
 * Stand-in for the game platform SDK's init settings; the app sets none.
 */
public class MrInitEntity {
}
