package app.bridge;

import callbacks.MethodResult;

import java.util.HashMap;

/**
 * Posted to complete a MethodResult. Mode 0 answers null and every other mode answers a new empty
 * map.
 */
public final class ResultCallback implements Runnable {
    public final int mode;
    public final MethodResult callback;

    public ResultCallback(MethodResult callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.callback.success(null);
                break;
            case 1:
                final HashMap<Object, Object> m1 = new HashMap<>();
                callback.success(m1);
                break;
            case 2:
                final HashMap<Object, Object> m2 = new HashMap<>();
                callback.success(m2);
                break;
            default:
                final HashMap<Object, Object> m3 = new HashMap<>();
                callback.success(m3);
                break;
        }
    }
}
