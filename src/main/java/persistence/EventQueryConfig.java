/*
 * Holds one setting fixed at construction; EventDatabase keeps it as config.
 */
package persistence;

public final class EventQueryConfig {
    // most events one load returns
    public final int loadBatchSize;

    public EventQueryConfig(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }
}
