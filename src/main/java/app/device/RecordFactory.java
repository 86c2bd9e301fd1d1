package app.device;

import java.util.HashMap;
import java.util.Map;

// the event store; for now the prototypes by record name that BaseEvent copies from
public final class RecordFactory {
    static final Map<String, BaseEvent> prototypes = new HashMap<>();
}
