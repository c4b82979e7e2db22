// Stand-in for the Brightcove Player SDK's Event: a named event and its properties, which
// listeners read and may add to before a request is answered.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public final Map<String, Object> properties = new HashMap<String, Object>();

    private final String type;
    EventListener responder;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
