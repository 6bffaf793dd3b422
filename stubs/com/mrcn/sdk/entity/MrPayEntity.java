// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.entity;

/**
 * Stand-in for the game platform SDK's order, parsed from the JSON the page sends to pay.
 */
public class MrPayEntity {
    public String cpOrderId;
    public String productId;
    public String productName;
    /**
     * In fen (0.01 yuan).
     */
    public int price;
    public String extra;
}
