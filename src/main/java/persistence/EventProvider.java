/*
 * An untyped function from one object to another.
 */
package persistence;

public interface EventProvider {
    Object apply(Object obj);
}
