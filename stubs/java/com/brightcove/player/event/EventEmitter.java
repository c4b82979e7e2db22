// Stand-in for the Brightcove Player SDK's EventEmitter: the player's event bus. Events go at
// once, in registration order, to the listeners of their type. A request is an event whose
// listener answers it with respond(event), which hands the event back to the requester.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {

    private final Map<Integer, String> types = new LinkedHashMap<Integer, String>();
    private final Map<Integer, EventListener> listeners = new LinkedHashMap<Integer, EventListener>();
    private int nextToken = 1;

    public synchronized int on(String type, EventListener listener) {
        int token = nextToken++;
        types.put(token, type);
        listeners.put(token, listener);
        return token;
    }

    public synchronized void off(String type, int token) {
        if (type.equals(types.get(token))) {
            types.remove(token);
            listeners.remove(token);
        }
    }

    public void emit(String type) {
        emit(type, null);
    }

    public void emit(String type, Map<String, Object> properties) {
        dispatch(newEvent(type, properties));
    }

    public void request(String type, Map<String, Object> properties, EventListener responder) {
        Event event = newEvent(type, properties);
        event.responder = responder;
        dispatch(event);
    }

    public void respond(Event event) {
        if (event.responder != null) {
            event.responder.processEvent(event);
        }
    }

    private static Event newEvent(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        return event;
    }

    private void dispatch(Event event) {
        List<EventListener> targets = new ArrayList<EventListener>();
        synchronized (this) {
            for (Map.Entry<Integer, String> entry : types.entrySet()) {
                if (entry.getValue().equals(event.getType())) {
                    targets.add(listeners.get(entry.getKey()));
                }
            }
        }
        for (EventListener listener : targets) {
            listener.processEvent(event);
        }
    }
}
