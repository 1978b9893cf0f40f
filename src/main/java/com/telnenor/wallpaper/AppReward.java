/*
 * Keeps a persisted list of reward apps, each holding a package name, a reward amount and a taken
 * flag, stored as JSON under one key in shared storage. The constructor loads this list, or starts
 * and saves an empty one when nothing is stored or the JSON cannot be parsed. addApp registers new
 * packages; control scans for untaken apps that are installed, adds up their rewards and, when a
 * listener is given, marks them taken, reports them and saves. isReceivable tells whether a listed
 * app still has an untaken reward.
 */
package com.telnenor.wallpaper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telnenor.api.manra.Shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppReward {

    private final String APPS_KEY = "app_keys";
    private Shared shared;
    private PackageManager pm;
    private List<RewardApp> apps = null;
    private Context context;

    public AppReward(Context context) {

        this.context = context;
        shared = new Shared(this.context);
        pm = this.context.getPackageManager();
        getApps();
    }

    private Gson getGson() {
        Gson gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
        return gson;
    }

    /**
     * The first entry with that package name decides; a package that is not in the list returns
     * false.
     */
    public boolean isReceivable(String packegeName) {

        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getPackegeName().equals(packegeName)) {
                return !apps.get(i).isTaken();
            }
        }
        return false;
    }

    /**
     * Example: two untaken installed apps worth 5 and 10 lead to one onRewards call with both
     * names and 15, both are marked taken, and the list is saved once. With a null listener the
     * same scan runs, but nothing is marked, reported or saved.
     */
    public void control(RewardListener rewardListener) {

        boolean isNewAdd = false;
        int totalReword = 0;
        List<String> appPackageNames = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {

            if (!apps.get(i).isTaken() && appIsThere(apps.get(i).getPackegeName())) {
                appPackageNames.add(apps.get(i).getPackegeName());
                totalReword += apps.get(i).getReward();
                if (rewardListener != null) {
                    apps.get(i).setTaken(true);
                    isNewAdd = true;
                }
            }
        }
        if (appPackageNames.size() > 0 && rewardListener != null) {
            rewardListener.onRewards(appPackageNames, totalReword);
        }
        if (isNewAdd) {
            saveApps();
        }
    }

    /**
     * An app counts as installed only when it has a launch intent; empty names and lookup errors
     * both give false.
     */
    private boolean appIsThere(String packageName) {

        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            return pm.getLaunchIntentForPackage(packageName) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empties both the list in memory and the stored JSON.
     */
    public void clear() {
        apps = new ArrayList<>();
        saveApps();
    }

    /**
     * Duplicate packages are ignored. A new entry starts taken when its app is already installed,
     * so control pays only for apps installed after they were added.
     */
    public void addApp(String packageName, int reward) {

        if (packageName == null || packageName.isEmpty()) {
            return;
        }

        boolean isThere = false;
        for (int i = 0; i < apps.size(); i++) {

            if (apps.get(i).getPackegeName().equals(packageName)) {
                isThere = true;
            }
        }

        if (!isThere) {

            apps.add(new RewardApp(packageName, reward, appIsThere(packageName)));
            saveApps();
        }
    }

    /**
     * Loads the list only once; later calls return the cached list. Missing or unreadable JSON
     * resets it to an empty list that is stored.
     */
    private List<RewardApp> getApps() {

        if (apps == null) {
            try {
                String json = shared.getString(APPS_KEY);
                if (json == null || json.isEmpty()) {
                    clear();
                } else {
                    apps = new ArrayList<>();
                    apps.addAll(Arrays.asList(getGson().fromJson(json, RewardApp[].class)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                clear();
            }
        }
        return apps;
    }

    /**
     * Rewrites the whole list as JSON under the single key.
     */
    private void saveApps() {
        shared.newEntry(APPS_KEY, getGson().toJson(apps));
        getApps();
    }

    public interface RewardListener {
        void onRewards(List<String> appPackageNames, int reword);
    }

    /**
     * Stored form of one reward entry; the SerializedName values set the JSON field names.
     */
    public class RewardApp {

        @SerializedName("packege_name")
        @Expose
        private String packegeName;
        @SerializedName("reward")
        @Expose
        private int reward;
        @SerializedName("is_taken")
        @Expose
        private boolean isTaken = false;

        public RewardApp(String packegeName, int reward, boolean isTaken) {
            this.packegeName = packegeName;
            this.reward = reward;
            this.isTaken = isTaken;
        }

        public String getPackegeName() {
            return packegeName;
        }

        public int getReward() {
            return reward;
        }

        public boolean isTaken() {
            return isTaken;
        }

        public void setTaken(boolean taken) {
            isTaken = taken;
        }
    }
}
