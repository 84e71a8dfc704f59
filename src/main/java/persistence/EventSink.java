package persistence;

// Where counts of dropped events are kept (EventDatabase).
public interface EventSink {
}
