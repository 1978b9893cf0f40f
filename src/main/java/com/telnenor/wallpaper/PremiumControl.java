/*
 * Tracks two kinds of premium in shared storage: a lasting flag that the subscription sets, and
 * timed premium kept as an expiry time in epoch milliseconds. `isPremium` is true when either one
 * holds, and granted hours extend any time still left rather than replacing it.
 */
package com.telnenor.wallpaper;

import android.content.Context;

import com.telnenor.api.manra.Shared;

import java.util.Calendar;

public class PremiumControl {
    private Context context;
    private final String FAKE_PREMIUM_KEY = "fake_premium_key";
    private final String REAL_PREMIUM_KEY = "real_premium_key";

    private Shared shared;

    public PremiumControl(Context context) {
        this.context = context;
        shared = new Shared(this.context);
    }

    public boolean isPremium() {
        return isFakePremium() || isRealPremium();
    }

    /**
     * Timed premium is active while the stored expiry lies in the future.
     */
    public boolean isFakePremium() {
        long fake = shared.getLong(FAKE_PREMIUM_KEY);
        return fake > Calendar.getInstance().getTimeInMillis();
    }

    public boolean isRealPremium() {
        return shared.getBoolean(REAL_PREMIUM_KEY, false);
    }

    public boolean setRealPremium(boolean yap) {
        shared.newEntry(REAL_PREMIUM_KEY, yap);
        return yap;
    }

    /**
     * Adds hours on top of what remains. For example, with 10 hours left, adding 24 sets the
     * expiry to now plus 34 hours; once expired, the count starts again from now.
     */
    public void addPremiumTime(int hour) {
        long time = isFakePremium() ? shared.getLong(FAKE_PREMIUM_KEY) - Calendar.getInstance().getTimeInMillis() : 0;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, hour);
        shared.newEntry(FAKE_PREMIUM_KEY, calendar.getTimeInMillis() + time);
    }

    /**
     * Milliseconds from now until the stored expiry while any premium is active; 0 otherwise.
     */
    public long remainingTime() {
        if (isPremium()) {
            return shared.getLong(FAKE_PREMIUM_KEY) - Calendar.getInstance().getTimeInMillis();
        } else
            return 0;
    }
}
