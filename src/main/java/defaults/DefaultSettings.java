package defaults;

/**
 * The default settings; they hold nothing.
 */
public final class DefaultSettings {}
