/*
 * Names the three area requests that WorkshopAreaPacket applies to a workshop.
 */
package com.TallaRen.network.workshopblock;

public enum WorkshopAreaAction {
    PREVIEW,
    CLEAR_PREVIEW,
    CONFIRM
}
