package com.telnenor.api.toast;

/**
 * Where ToastActivity places its panel.
 */
public enum ToastGravity {
    TOP,
    CENTER,
    BOTTOM
}
