// Stand-in for INFOnline's event types (de.infonline.lib.IOLEventType): the one the app logs.
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared
}
