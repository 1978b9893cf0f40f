/*
 * Lists offers from the App items given to newInstance and shows a countdown of premium time.
 * Items whose isApp() is true open their URL through AppHelper.intentView. The others call the
 * MainActivity purchase method picked by their url string, and either kind of click then closes
 * the activity. PremiumControl picks the header: real premium shows a fixed label, fake premium
 * starts a once-a-second Handler countdown from remainingTime(). getTimeInfo formats that
 * countdown, and onDestroyView removes the pending ticks.
 */
package com.telnenor.wallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.telnenor.wallpaper.classes.App;

import java.util.ArrayList;
import java.util.List;

public class FreePremiumFragment extends Fragment {

    RecyclerView recyclerView;
    TextView timeView;
    PremiumControl premiumControl;
    Handler handler;


    /**
     * Milliseconds from remainingTime() until show() turns it into seconds; after that, the
     * seconds left.
     */
    long time = 0;

    /**
     * apps and mainActivity are set directly on the new instance; the adapter and the purchase
     * clicks read them.
     */
    public static FreePremiumFragment newInstance(List<App> apps,MainActivity mainActivity) {
        FreePremiumFragment fragment = new FreePremiumFragment();
        fragment.apps = apps;
        fragment.mainActivity = mainActivity;
        return fragment;
    }

    /**
     * Shared by every icon load, so the old drawable fades out as the new one fades in.
     */
    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();

    private List<App> apps = new ArrayList<>();
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_premium_list, container, false);

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        timeView = view.findViewById(R.id.time);
        premiumControl = new PremiumControl(this.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new FreePremiumAdapter());
        PremiumControl premiumControl = new PremiumControl(getContext());
        // Real premium is checked first, so it wins when both checks would hold.
        if (premiumControl.isRealPremium()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(getString(R.string.premium_member));
        } else if (premiumControl.isFakePremium()) {
            time = premiumControl.remainingTime();
            show();
        }
        return view;
    }

    public void show() {

        // Divides in place, so show() must run once per remainingTime() value: 90500 ms becomes 90
        // s, and anything under 1000 ms becomes 0 and hides the view on the first tick.
        if (time > 0) {
            time = time / 1000;
            timeView.setVisibility(View.VISIBLE);
            handler = new Handler();
            // The first tick runs at once and counts down before drawing, so 90 s first shows 89;
            // the view hides and reposting stops on reaching 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    time--;
                    if (time > 0) {
                        timeView.setText(getString(R.string.remaining_time, getTimeInfo()));
                        // Reposts the same Runnable, so only one tick is pending at a time.
                        handler.postDelayed(this, 1000);
                    } else {
                        timeView.setVisibility(View.GONE);
                    }

                }
            });
        } else timeView.setVisibility(View.GONE);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no countdown was started.
        if (handler != null) {
            // Stops the pending ticks with the view they update. They run on while the panel is
            // stopped, so the time shown on return is still right.
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Splits seconds into days, hours, minutes and seconds: 90061 gives "01:01:01:01". Days are
     * not capped, so 100 days print three digits.
     */
    public String getTimeInfo() {
        long sec = time % 60;
        long min = (time / 60) % 60;
        long hour = ((time / 60) / 60) % 24;
        long day = (((time / 60) / 60)) / 24;
        return String.format("%02d:%02d:%02d:%02d", day, hour, min, sec);
    }


    public class FreePremiumAdapter extends RecyclerView.Adapter<FreePremiumAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_free_premium, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final App data = apps.get(position);


            holder.appName.setText(data.getName());
            // App offers hide the price, show the reward count and load the icon from its URL with
            // a circular crop.
            if (data.isApp()) {
                holder.price.setVisibility(View.GONE);
                holder.mView.setBackgroundResource(R.drawable.app_back);
                holder.reward.setText(getString(R.string.install_app_reward_info, String.valueOf(data.getReward())));
                Glide.with(getContext())
                        .load(data.getIconUrl())
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .centerCrop()
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.icon);
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelper.intentView(data.getUrl());
                        Toast.makeText(getContext(), getString(R.string.after_installing), Toast.LENGTH_SHORT).show();
                        // The activity closes right after the link is opened.
                        getActivity().finish();
                    }
                });

            } else {
                // Purchase offers show the getPackageName() text in the price field and take the
                // icon from a resource id.
                holder.price.setVisibility(View.VISIBLE);
                holder.mView.setBackgroundResource(R.drawable.sku_back);
                holder.reward.setText(data.getInfo());
                holder.icon.setImageResource(data.getIcon());
                holder.price.setText(data.getPackageName());
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("MainActivity", "onClick: " + data.getUrl());
                        // Matches four fixed strings; any other url calls no purchase method, but
                        // the activity still closes below.
                        if (data.getUrl().equals("premium")) {
                            mainActivity.buyPremium();
                        } else if (data.getUrl().equals("auto_right_1")) {
                            mainActivity.buyAutoRight1();
                        } else if (data.getUrl().equals("auto_right_3")) {
                            mainActivity.buyAutoRight3();
                        } else if (data.getUrl().equals("auto_right_5")) {
                            mainActivity.buyAutoRight5();
                        }
                        getActivity().finish();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView reward;
            public final TextView price;
            public final TextView appName;
            public final ImageView icon;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                reward = view.findViewById(R.id.reward);
                appName = view.findViewById(R.id.app_name);
                icon = view.findViewById(R.id.icon);
                price = view.findViewById(R.id.price);
            }
        }
    }
}
