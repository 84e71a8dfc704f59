/*
 * A single method with an untyped result and no checked exception.
 */
package sync;

public interface EventCallable {
    Object call();
}
