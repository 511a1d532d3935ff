package com.TallaRen.network.homeblock;

/**
 * Actions for adjusting Home-Block area preview.
 */
public enum HomeAreaAction { PREVIEW, CONFIRM, CLEAR_PREVIEW }
