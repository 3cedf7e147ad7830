/*
 * Fades a VolumeController's volume linearly from a start value to an end value over a fixed
 * number of steps, one step every 20 ms on the controller's handler. It reposts itself until the
 * shared counter reaches steps. Each value goes both to the controller's volume field and to its
 * AudioTrack when one is present. At the end it clears fadeTask and then runs onFinish.
 */
package app.bridge;

import android.media.AudioTrack;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class VolumeFadeTask implements Runnable {
    public final Ref.IntRef counter;
    public final VolumeController target;
    public final Function0 onFinish;
    public final float startVolume;
    public final float endVolume;
    public final int steps;

    public VolumeFadeTask(final Ref.IntRef counter, final VolumeController target, final float startVolume, final float endVolume, final int steps, final Function0 onFinish) {
        this.counter = counter;
        this.target = target;
        this.startVolume = startVolume;
        this.endVolume = endVolume;
        this.steps = steps;
        this.onFinish = onFinish;
    }

    @Override
    public final void run() {
        final Ref.IntRef counter = this.counter;
        // The counter is incremented before use, so the first run applies step 1 and the start
        // volume itself is never set.
        final int step = ++counter.element;
        final float startVolume = this.startVolume;
        final float endVolume = this.endVolume;
        final int steps = this.steps;
        // linear interpolation between start and end volume
        final float volume = (endVolume - startVolume) * step / steps + startVolume;
        final VolumeController target = this.target;
        target.volume = volume;
        final AudioTrack track = target.track;
        if (track != null) {
            track.setVolume(volume);
        }
        if (counter.element < steps) {
            // Each step waits 20 ms, so five steps take about 100 ms.
            target.handler.postDelayed(this, 20L);
        }
        else {
            // fadeTask is cleared before onFinish runs, so onFinish sees no fade in progress.
            target.fadeTask = null;
            final Function0 onFinish = this.onFinish;
            if (onFinish != null) {
                onFinish.invoke();
            }
        }
    }
}
