/*
 * Puts two unrelated deferred actions behind one Function0, so either can be passed where a Kotlin
 * lambda is expected. The value field is cast according to kind, so a value of the wrong type
 * makes invoke throw ClassCastException.
 */
package app.bridge;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import sharing.ContextPair;

/**
 * Kind 0 completes a MethodChannel.Result with null. Any other kind builds the share-provider authority
 * from a ContextPair.
 */
public final class AuthorityProvider implements Function0 {
    public final int kind;
    public final Object value;

    public AuthorityProvider(final int kind, final Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                ((MethodChannel.Result)value).success(null);
                // Returns Unit because Function0 must return an object, and the Kotlin caller sees
                // this branch as returning nothing.
                return Unit.INSTANCE;
            }
            default -> {
                final ContextPair contextPair = (ContextPair)value;
                Context activity = contextPair.activity;
                // Uses the activity's package name when an activity is attached, and otherwise
                // falls back to the plain context.
                if (activity == null) {
                    activity = contextPair.context;
                }
                return activity.getPackageName() + ".flutter.share_provider";
            }
        }
    }
}
