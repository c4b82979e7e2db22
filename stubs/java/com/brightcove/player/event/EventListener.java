// Stand-in for the Brightcove Player SDK's EventListener: called with each event of the type it
// is registered for.
package com.brightcove.player.event;

public interface EventListener {

    void processEvent(Event event);
}
