/*
 * Shows the image files from AppHelper.getAutoFiles() in a grid and lets the user set how
 * automatic changes run. The user sets the interval (1 to 60) and an on/off flag, both saved
 * through ManraApi.getShared(), and the flag starts or cancels an AlarmStarter alarm. get()
 * refills items, which the inner adapter reads, and deleting a tile removes its file and calls
 * get() again. The scale listener and the adapter share height, the tile side in pixels, which is
 * the list width divided by the column count. Leaving the screen calls AppHelper.startAuto().
 */
package com.telnenor.wallpaper;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telnenor.api.ManraApi;
import com.telnenor.wallpaper.extra.AlarmStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoFragment extends Fragment implements AppUrl,AppKeys {

    private Switch autoSwitch;
    private NumberPicker minute;
    private TextView autoInfo;
    private Button buyRights;
    private RecyclerView recyclerView;

    final String TAG = "AutoFragment";

    /**
     * Created with the fragment, so it already exists when onCreateView attaches it; it reads
     * items and height from the enclosing fragment.
     */
    AutoAdapter adapter = new AutoAdapter();
    private GridLayoutManager gridLayoutManager;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Tile side in pixels; 0 means not yet measured, so the first bind computes it, and a column
     * change in the scale listener recomputes it.
     */
    int height = 0;

    public static AutoFragment newInstance() {
        return new AutoFragment();
    }

    /**
     * Backs the adapter; only get() refills it, always from AppHelper.getAutoFiles().
     */
    private List<File> items = new ArrayList<>();

    public AutoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_list, container, false);

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        minute =  view.findViewById(R.id.minute);
        autoSwitch =  view.findViewById(R.id.is_auto);
        autoInfo =  view.findViewById(R.id.auto_info);
        buyRights =  view.findViewById(R.id.buy_rights);

        // The column count saved under "AutoFragment" by the pinch handler is restored here, with
        // 3 columns when nothing is stored.
        gridLayoutManager = new GridLayoutManager(getContext(), ManraApi.getShared().getInt("AutoFragment",3));
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);

        buyRights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).removeAdsFree();
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(this.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                int columns =  gridLayoutManager.getSpanCount();
                Log.d(TAG, "onScale: " + detector.getCurrentSpan() + " " + detector.getTimeDelta());
                // Acts only when the fingers are more than 300 px apart and more than 200 ms have
                // passed since the last handled event; pinching in by more than 1 px adds a
                // column, spreading removes one. For example, 3 columns with the span going from
                // 500 to 480 gives 4.
                if (detector.getCurrentSpan() > 300) {
                    if (detector.getTimeDelta() > 200) {
                        if ((detector.getCurrentSpan() - detector.getPreviousSpan()) < -1) {
                            columns+=1;
                        } else if ((detector.getCurrentSpan() - detector.getPreviousSpan()) > 1) {
                            columns-=1;
                        }

                    }
                }
                Log.d(TAG, "onScale: " + columns);
                // Only 1 to 6 columns and a real change are applied: height becomes width/columns
                // (1080/4 = 270), the grid redraws and the count is saved. Returning true makes
                // the detector restart its span from here; false lets movement keep accumulating.
                if(columns > 0 && columns<7 && columns !=gridLayoutManager.getSpanCount()) {
                    height = recyclerView.getWidth()/columns;
                    gridLayoutManager.setSpanCount(columns);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    adapter.notifyDataSetChanged();
                    ManraApi.getShared().newEntry("AutoFragment",columns);
                    return true;
                }

                return false;
            }



        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch goes to the detector, and false is returned so the RecyclerView
                // still handles scrolling itself.
                mScaleGestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        minute.setMaxValue(60);
        minute.setMinValue(1);
        // Restores the saved interval, 1 when none is stored; each change is saved at once and the
        // info text redrawn.
        minute.setValue(ManraApi.getShared().getInt(AppHelper.MINUTE_KEY,1));
        minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                ManraApi.getShared().newEntry(AppHelper.MINUTE_KEY, newValue);
                showInfo();
            }
        });

        // The saved state is applied before the listener is attached, so restoring it neither
        // starts nor cancels the alarm.
        autoSwitch.setChecked(ManraApi.getShared().getBoolean(AppHelper.IS_AUTO));
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: " + isChecked);
                // Turning on needs at least two files to rotate between; with one or none an error
                // is shown instead.
                if(isChecked && AppHelper.getAutoFiles().size()<=1){
                    Toast.makeText(getContext(),getString(R.string.auto_error),Toast.LENGTH_SHORT).show();
                    // unchecking calls this listener again with false, which stops the alarm
                    autoSwitch.setChecked(false);
                    return;
                }
                start(isChecked);
            }
        });
        get();
        return view;
    }

    public void showInfo(){
       // Fills the info text with the picker's interval and the user's getAutoRight() count.
       autoInfo.setText(getString(R.string.auto_info,String.valueOf(minute.getValue()),String.valueOf(AppHelper.getUser().getAutoRight())));
    }

    public void start(boolean isAuto){
        // The flag is saved before the alarm is started or cancelled.
        ManraApi.getShared().newEntry(AppHelper.IS_AUTO, isAuto);
        AlarmStarter alarmStarter = new AlarmStarter(getContext());
        if(isAuto){
            alarmStarter.start();
        }else{
            alarmStarter.cancel();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        AppHelper.startAuto();
    }

    /**
     * Posting defers the refresh until after the current bind and layout pass, since RecyclerView
     * throws if notified while it is computing a layout.
     */
    public void notifyView(){
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Reloads from disk, so the grid always matches the files that exist, then refreshes the info
     * text.
     */
    private void get() {
            items.clear();
            items.addAll(AppHelper.getAutoFiles());
            adapter.notifyDataSetChanged();
            showInfo();
    }
    public class AutoAdapter extends RecyclerView.Adapter<AutoAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_auto, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final File data = items.get(position);
            // Measured on the first bind: a 1080 px list with 3 columns gives 360. If the list has
            // no width yet, height stays 0 and a later bind tries again.
            if(height ==0) {
                height = recyclerView.getWidth() / gridLayoutManager.getSpanCount();
                notifyView();
            }
            holder.image.setMaxHeight(height);
            holder.image.setMinimumHeight(height);
            holder.info.setMinimumHeight(height);
            // Tiles past the getAutoRight() count show the info overlay: with a count of 3,
            // positions 0 to 2 hide it and position 3 shows it.
            if((position+1)>AppHelper.getAutoRight()){
                holder.info.setVisibility(View.VISIBLE);
            }else{
                holder.info.setVisibility(View.GONE);
            }
            Glide.with(getContext())
                    .load(data.getPath())
                    .centerCrop()
                    .into(holder.image);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the file on disk; get() then rebuilds the list, so positions and
                    // overlays are recomputed.
                    data.delete();
                    get();
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView image;
            public final RelativeLayout info;
            public final FloatingActionButton delete;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                image = view.findViewById(R.id.image);
                delete = view.findViewById(R.id.delete);
                info = view.findViewById(R.id.info);
            }
        }
    }
}
