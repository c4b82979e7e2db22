/*
 * A two-valued switch that IrlSession assigns to Logger.level to turn logging on or off.
 */
package de.a.survey;

public enum SwitchState {
    ON,  OFF
}
