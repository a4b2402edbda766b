/*
 * One firmware module ready to send: total length, module length and CRC as raw byte arrays, the
 * image bytes and the module's command byte. The constructor stores the arrays as given.
 */
package cn.selnorex.pedometer.model;

/**
 * One firmware module for the DFU queue.
 */
public class UpgradeInfo {
    public byte[] binTotalLength;
    public byte[] binLength;
    public byte[] crcCheck;
    public byte[] binContents;
    public byte orderCode;

    public UpgradeInfo(byte[] binTotalLength, byte[] binLength, byte[] crcCheck, byte[] binContents, byte orderCode) {
        this.binTotalLength = binTotalLength;
        this.binLength = binLength;
        this.crcCheck = crcCheck;
        this.binContents = binContents;
        this.orderCode = orderCode;
    }
}
