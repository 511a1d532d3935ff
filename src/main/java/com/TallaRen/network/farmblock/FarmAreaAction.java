package com.TallaRen.network.farmblock;

/**
 * Actions for adjusting Farm-Block area preview.
 */
public enum FarmAreaAction { PREVIEW, CONFIRM, CLEAR_PREVIEW }
