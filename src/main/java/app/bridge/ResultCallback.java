/*
 * Lets work on a background thread complete a Flutter result by posting this to a Handler.
 * DocumentWriter posts mode 0 to answer null after a successful export.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Posted to complete a MethodChannel.Result. Mode 0 answers null and every other mode answers a new empty
 * map.
 */
public final class ResultCallback implements Runnable {
    public final int mode;
    public final MethodChannel.Result callback;

    public ResultCallback(MethodChannel.Result callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.callback.success(null);
                break;
            // Modes 1, 2 and every other value behave the same, each answering with its own new
            // empty map, so an unknown mode never fails.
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
