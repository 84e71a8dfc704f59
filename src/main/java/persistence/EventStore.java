package persistence;

// Where events are kept until sent (EventDatabase).
public interface EventStore {
}
