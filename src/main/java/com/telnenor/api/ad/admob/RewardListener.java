package com.telnenor.api.ad.admob;

/**
 * finish(false, 0) is sent on every close and on every load failure.
 */
public interface RewardListener {
    /**
     * if reward is ready can be show
     * @param isready
     */
    void isReady(boolean isready);

    /**
     * if isFinish is true reward is finish and can be give up to user.
     * @param isFinish
     * @param amount
     */
    void finish(boolean isFinish, int amount);
}
