package com.bitmovin.player.cast.data;

/**
 * The payload of a method call message: the receiver calls the named player method with the
 * arguments.
 */
public class RemoteControlMethodCallMessageData {
    private String methodName;
    private Object[] args;

    /**
     * The array is kept by reference, not copied; later changes show through.
     */
    public RemoteControlMethodCallMessageData(String methodName, Object[] args) {
        this.methodName = methodName;
        this.args = args;
    }
}
