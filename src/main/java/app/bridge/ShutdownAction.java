/*
 * Stops the VolumeController, then runs the AuthorityProvider action, in that order. With kind 0,
 * this answers a Flutter result with null only after stop has returned.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShutdownAction implements Function0 {
    public final VolumeController owner;
    public final AuthorityProvider finisher;

    public ShutdownAction(final VolumeController owner, final AuthorityProvider finisher) {
        this.owner = owner;
        this.finisher = finisher;
    }

    @Override
    public final Object invoke() {
        this.owner.stop();
        this.finisher.invoke();
        return Unit.INSTANCE;
    }
}
