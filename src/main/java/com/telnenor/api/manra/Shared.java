/*
 * Concrete preferences store with no additions over AShared's typed readers and writers.
 */
package com.telnenor.api.manra;

import android.content.Context;

public class Shared extends AShared {
    public Shared(Context context) {
        super(context);
    }
}
