/*
 * Running totals of bytes moved and milliseconds spent on a transfer. The no-argument constructor
 * starts both at zero, and each add call adds to the current total: adding 500 and then 700 bytes
 * leaves 1200.
 */
package com.peldatia.core.transfer.library.model;

public class TransferInfo {
    private long transferByteSize;

    private long transferTimeMillis;

    public TransferInfo() {
        this.transferByteSize = 0;
        this.transferTimeMillis = 0;
    }

    public TransferInfo(long transferByteSize, long transferTimeMillis) {
        this.transferByteSize = transferByteSize;
        this.transferTimeMillis = transferTimeMillis;
    }

    public long getTransferByteSize() {
        return transferByteSize;
    }

    public long getTransferTimeMillis() {
        return transferTimeMillis;
    }

    /**
     * The amount is added as given, so a negative value lowers the total.
     */
    public void addTransferByteSize(long transferByteSize) {
        this.transferByteSize += transferByteSize;
    }

    public void addTransferTimeMillis(long transferTimeMillis) {
        this.transferTimeMillis += transferTimeMillis;
    }

    @Override
    public String toString() {
        return TransferInfo.class.getSimpleName() + "{" +
                "transferByteSize=" + transferByteSize +
                ", transferTimeMillis=" + transferTimeMillis +
                "}";
    }
}
