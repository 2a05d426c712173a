/*
 * Names the two overlay kinds: IPS intrusion and safe-zone intrusion.
 */
package com.tellelin.android.data.enums;

public enum OverlayType {
    IPS_INTRUSION,
    SAFE_ZONE_INTRUSION
}
