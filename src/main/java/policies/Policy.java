package policies;

/**
 * The registry's policy; the default one holds nothing.
 */
public final class Policy {}
