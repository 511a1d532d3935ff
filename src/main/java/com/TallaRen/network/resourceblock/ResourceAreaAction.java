/*
 * Names the three area requests that ResourceAreaPacket applies.
 */
package com.TallaRen.network.resourceblock;

public enum ResourceAreaAction {
    PREVIEW,
    CLEAR_PREVIEW,
    CONFIRM
}
