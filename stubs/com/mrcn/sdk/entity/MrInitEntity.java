// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.entity;

/**
 * Stand-in for the game platform SDK's init settings; the app sets none.
 */
public class MrInitEntity {
}
