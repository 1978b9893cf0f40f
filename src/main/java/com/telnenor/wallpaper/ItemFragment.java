/*
 * Shows a paged grid of wallpaper items of one type, fetched from the server in batches and drawn
 * with Glide. onCreateView builds the grid using a column count saved per type, attaches a pinch
 * detector that changes that count, and starts the first fetch. Each bind near the end of the list
 * asks for the next page, with skip set to the number of items already held. The isDownloading and
 * isFinish flags gate get(), so at most one request is pending and paging stops after an empty
 * batch. The anim flag is cleared for 100 ms around each full refresh and controls the entrance
 * animations the adapter plays when an image finishes loading.
 */
package com.telnenor.wallpaper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.telnenor.api.ManraApi;
import com.telnenor.api.request.Request;
import com.telnenor.api.request.RequestConfig;
import com.telnenor.api.request.interfaces.Listener;
import com.telnenor.wallpaper.classes.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class ItemFragment extends Fragment implements AppUrl , AppKeys {

    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String TYPE = "type";
    private GridLayoutManager gridLayoutManager ;
    final String TAG = "ItemFragment";
    private String type;
    /**
     * Cell height in pixels, where 0 means not yet computed; it is the grid width divided by the
     * column count, so 1080 px with 3 columns gives 360.
     */
    int height = 0;

    private RecyclerView recyclerView ;
    ItemAdapter adapter;

    /**
     * isFinish is set once the server returns an empty batch, isDownloading is true between
     * sending a request and receiving its data, and anim decides whether setAnim runs at all.
     */
    private boolean isFinish = false , isDownloading = false , anim = true;
    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();

    /**
     * Every page fetched so far is appended here, and the adapter, the fullscreen screen and the
     * item menu all read this same list.
     */
    private List<Item> items = new ArrayList<>();

    /**
     * Keeping the type in the arguments bundle lets the fragment manager recreate the fragment
     * with the same type, which onCreate then reads.
     */
    public static ItemFragment newInstance(String type) {
        ItemFragment fragment = new ItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        recyclerView = view.findViewById(R.id.list);
        // The shared-preference key is TAG plus the type, so each type keeps its own column count,
        // falling back to 3; onScale writes the same key.
        gridLayoutManager = new GridLayoutManager(getContext() , ManraApi.getShared().getInt(TAG + type , 3));
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        // Pinch gesture changes the column count, which is remembered per type
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            public boolean onScale(ScaleGestureDetector detector) {
                int cols = gridLayoutManager.getSpanCount();
                Log.d(TAG, "onScale: "+detector.getCurrentSpan()+" "+detector.getTimeDelta());

                // The gesture is ignored unless the fingers are more than 300 px apart and more
                // than 200 ms have passed in the gesture. Pinching in adds a column and spreading
                // removes one: a previous span of 500 and a current span of 480 give -20, so 3
                // columns become 4.
                if (detector.getCurrentSpan() > 300 && detector.getTimeDelta() > 200) {
                    if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                        cols++;
                    } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {
                        cols--;
                    }
                }
                Log.d(TAG, "onScale: "+cols);
                // Only 1 to 6 columns are accepted, and only when the count changes. height is
                // recomputed here because onBindViewHolder computes it only while it is 0; for
                // example, 1080 px with 4 columns gives 270.
                if (cols > 0  && cols < 7 && cols != gridLayoutManager.getSpanCount()) {
                    height = recyclerView.getWidth() / cols;
                    gridLayoutManager.setSpanCount(cols);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    notifyDataSetChanged();
                    // Saving the count means the next onCreateView for this type opens with the
                    // same number of columns.
                    ManraApi.getShared().newEntry(TAG + type , cols);
                    return true;
                }
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                // Returning false leaves the touch to the RecyclerView, so scrolling and item
                // clicks keep working while the detector also watches it.
                return false;
            }
        });
        get();
        return view;
    }
    /**
     * The whole loaded list is passed along with the position, so the fullscreen view can page
     * through the same items.
     */
    private void show(int position){
        FullscreenActivity.newInstance(type , position , false , items);
    }

    /**
     * skip is taken from items.size() when the request is built, so each page starts right after
     * the items already loaded.
     */
    private void get(){
        if(isDownloading){
            return;
        }
        if(isFinish){
            return;
        }
        isDownloading = true;
        new Request<Item[]>(RequestConfig.SOFT_CACHE).listener(Item[].class, new Listener<Item[]>() {
            @Override
            public void onData(Item[] items) {
                isDownloading = false;
                // The parameter items hides the field, so the field has to be named through
                // ItemFragment.this; the batch is appended even when it is empty.
                ItemFragment.this.items.addAll(Arrays.asList(items));
                if(items.length == 0){
                    isFinish = true;
                }else {
                    notifyView();
                }
            }
        }).setGroup(type).addParam("cat_id" , AppHelper.getCatId()).addParam("skip" , items.size()).addParam("type" , type).get(GET_WALLPAPER);
    }
    /**
     * Posting to the RecyclerView runs the refresh later from the view's message queue instead of
     * inside the request callback.
     */
    public void notifyView() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    private ScaleGestureDetector mScaleGestureDetector;



    /**
     * Animations are turned off while the full refresh rebinds the visible cells, so those cells
     * do not replay their entrance effect, and they come back on 100 ms later through a Handler on
     * the calling thread.
     */
    private void notifyDataSetChanged() {
        anim = false;
        adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                anim = true;
            }
        } , 100);

    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        /**
         * lastAnim steps through eight directions in grid mode, while bLastAnim switches between
         * right and left when there is one column.
         */
        private int lastAnim = -1 ;
        private boolean bLastAnim = true;

        private void setAnim(View view){
            if(!anim){
                return;
            }
            try {
                if(gridLayoutManager.getSpanCount() == 1){
                    if(bLastAnim){
                        view.setAnimation(AnimationUtils.loadAnimation(getContext() , R.anim.item_right));
                    }else {
                        view.setAnimation(AnimationUtils.loadAnimation(getContext() , R.anim.item_left));
                    }
                    bLastAnim =!  bLastAnim;
                    return ;
                }

                // The counter is raised before it is checked, so calls give values 0 to 7, the
                // eighth direction being top-left. The next call reaches 8, sets no animation and
                // resets to -1, so every ninth loaded cell appears without an effect.
                lastAnim++;
                Log.d(TAG, "setAnim: "+ lastAnim );
                if (lastAnim == 0) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_top));
                } else if (lastAnim == 1) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_top_right));
                } else if (lastAnim == 2) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_right));
                } else if (lastAnim == 3) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_bottom_right));
                } else if (lastAnim == 4) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_bottom));
                } else if (lastAnim == 5) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_bottom_left));
                } else if (lastAnim == 6) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_left));
                } else if (lastAnim == 7) {
                    view.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_top_left));
                }
                if (lastAnim > 7) {
                    lastAnim = -1;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Item data = items.get(position);
            Log.d(TAG, "onCreateView: "+height);
            // height is worked out only once, from the laid-out width and the current span count,
            // and every cell after that reuses it.
            if(height == 0){
                height = recyclerView.getWidth() /  ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
            }
            // Giving the same value as both the maximum and the minimum height fixes each cell's
            // height.
            holder.image.setMaxHeight(height);
            holder.image.setMinimumHeight(height);
            holder.gif.setVisibility(data.isGif() ? View.VISIBLE : View.GONE);
            // The HD setting picks the middle-size image, otherwise the small one. The animation
            // starts only once Glide delivers the image, and returning false from both callbacks
            // lets Glide go on with its own handling.
            Glide.with(getContext()).load(AppHelper.isHD() ? data.getMiddle() : data.getSmall())
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            setAnim(holder.mView);
                            return false;
                        }
                    })
                    .into(holder.image);
            // Tapping either the image or the whole cell opens the fullscreen view at this
            // position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(position);
                }
            });
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(position);
                }
            });
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type and position are stored in AppHelper's static fields before the
                    // menu opens, so its actions can find the item.
                    AppHelper.type = type;
                    AppHelper.position = position;
                    AppHelper.showMenu(data , view , null , items);
                }
            });
            // Binding any of the last five cells starts the next page; with 30 items, binding
            // position 25 calls get(), and the flags drop repeat calls while one is pending.
            if(position >= items.size() - 5){
                get();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the cell's child views once, so binding does not search the view tree each
         * time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView image , gif;
            public final FloatingActionButton button;


            public ViewHolder(View view) {
                super(view);
                mView = view;
                image = view.findViewById(R.id.image);
                gif = view.findViewById(R.id.gif);
                button = view.findViewById(R.id.button);
            }

        }
    }
}
