package com.TallaRen.network.townblock;

/**
 * Sent inside TownAreaPacket, so client and server need the same constants.
 */
public enum TownAreaAction {
    PREVIEW,        // Server-side preview
    CONFIRM,        // Server-side confirm
    CLEAR_PREVIEW   // Clear the preview
}
