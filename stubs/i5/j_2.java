// Stand-in for a base class of Kotlin's collection functions (i5.d_2 extends it); it adds nothing.
package i5;

public abstract class j_2 {}
