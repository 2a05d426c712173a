/*
 * Lists the four output states: pulse or switch, each either open or closed.
 */
package com.tellelin.android.data.enums;

public enum OutputType {
    PULSE_OPEN,
    PULSE_CLOSED,
    SWITCH_OPEN,
    SWITCH_CLOSED
}
