/*
 * loadEvents stores and matches these by ordinal, so their order is part of the stored data.
 */
package priority;

// In this order the other priorities top up a batch.
public enum EventPriority {
    LOW, DEFAULT, HIGH
}
