/*
 * The reasons an event can be dropped; recordDropped stores the reason's name() as text.
 */
package metrics;

public enum EventDropReason {
    INVALID_PAYLOD
}
