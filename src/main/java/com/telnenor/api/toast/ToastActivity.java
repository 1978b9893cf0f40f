/*
 * Shows a ToastMessage as a small panel activity that closes on an outside touch or after the
 * message's duration. The message is handed over through a static map keyed by toast id:
 * ToastMessage.show stores itself there and puts the id in the intent. onCreate looks the message
 * up, fills in the title, message, fragment and extra views, then registers itself in a second
 * static map so that ToastMessage.dismiss can reach it. finish removes both entries, and a missing
 * id or message makes the activity finish at once.
 */
package com.telnenor.api.toast;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnenor.api.ManraApi;
import com.telnenor.api.R;
import com.telnenor.api.android.ManraActivity;

import java.util.HashMap;
import java.util.Random;

public class ToastActivity extends ManraActivity {
    final String TAG="ToastActivity";
    public static final String TOAST_ID = "toast_id";

    /**
     * Messages keyed by the id that ToastMessage.show puts in the intent. Each entry is removed in
     * finish.
     */
    private static HashMap<Long,ToastMessage> messages=new HashMap<>();
    /**
     * Live activities by toast id, filled at the end of onCreate, so a message can close its own
     * window.
     */
    private static HashMap<Long,ToastActivity> toastActivities=new HashMap<>();
    ToastMessage toastMessage=null;
    Long toastId=0L;
    /**
     * -1 means no animation has been chosen yet. Once chosen, the same animation is used for
     * opening and closing.
     */
    int randomAnim=-1;
    RelativeLayout mainView;
    LinearLayout views;
    TextView title;
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ManraApi.getAppThemeResId()!=0){
            setTheme(ManraApi.getAppThemeResId());
        }
        setTheme(android.R.style.Theme_Holo_Light_Panel);
        setFinishOnTouchOutside(true);
        Intent intent=getIntent();
        // 0 is returned when the extra is missing. Without an id there is no message to look up,
        // so the activity closes.
        toastId=intent.getLongExtra(TOAST_ID,0);
        if (toastId==0L){
            finish();
            return;
        }

        toastMessage=messages.get(toastId);
        // No message is stored under this id, for example because finish already removed it, so
        // there is nothing to show.
        if (toastMessage==null){
            finish();
            return;
        }

        Log.d(TAG, "onCreate: "+toastId);
        randomAnim();
        // Clears the window background, so only the layout's own views are visible.
        if (toastMessage.isTransparent()){

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.activity_toast);
        mainView=findViewById(R.id.main_view);
        views=findViewById(R.id.views);
        title=findViewById(R.id.title);
        message=findViewById(R.id.message);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // These attributes are changed in place. A null gravity matches no branch and keeps the
        // theme's default placement.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

            if (toastMessage.getGravity() == ToastGravity.TOP) {
                // Window y is in pixels: an offset of 200 from the top edge here and from the
                // bottom edge below. CENTER gets no offset.
                wmlp.y = 200; //y position
                wmlp.gravity = Gravity.TOP;
            } else if (toastMessage.getGravity() == ToastGravity.CENTER) {
                wmlp.gravity = Gravity.CENTER;
            } else if (toastMessage.getGravity() == ToastGravity.BOTTOM) {
                wmlp.y = 200; //y position
                wmlp.gravity = Gravity.BOTTOM;
            }

        if (toastMessage.getTitle()!=null){
            title.setVisibility(View.VISIBLE);
            title.setText(toastMessage.getTitle());
        }
        // The toast_frame container must be set as the frame layout before setFragment is called.
        if (toastMessage.getFragment()!=null){
            setFrameLayoutId(R.id.toast_frame);
            findViewById(R.id.toast_frame).setVisibility(View.VISIBLE);
            setFragment(toastMessage.getFragment());
        }
        if (toastMessage.getMessage()!=null){
            message.setVisibility(View.VISIBLE);
            message.setText(toastMessage.getMessage());
        }
        // Extra views are added in the order they were given to addView. A view can have only one
        // parent, which is why onDestroy detaches them.
        for (int i=0;i<toastMessage.getViews().size();i++)
            views.addView(toastMessage.getViews().get(i));

        // A duration of 0 or less keeps the toast open until it is dismissed or touched outside.
        if (toastMessage.getDurationMillis()>0){
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },toastMessage.getDurationMillis());
        }
        // Registered last, so getToastActivity returns null for an activity that finished early
        // above.
        addActivity(toastId,this);

    }

    /**
     * nextInt(3) yields 0 to 2, so the first call picks the bottom, top or left slide at random.
     * The call in finish reuses that choice, so the toast leaves the way it came.
     */
    private void randomAnim() {
        if (randomAnim==-1)
            randomAnim=new Random().nextInt(3);
        if (randomAnim==0)
            overridePendingTransition(R.anim.bottom_in,R.anim.bottom_out);
        else if (randomAnim==1)
            overridePendingTransition(R.anim.top_in,R.anim.top_out);
        else if (randomAnim==2)
            overridePendingTransition(R.anim.left_in,R.anim.left_out);
        else if (randomAnim==3)
            overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }

    public void dismiss(){
        Log.d(TAG, "dismiss: ");
        finish();

    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect only after super.finish. Removing both map
        // entries stops this id from reaching the message or the activity again.
        super.finish();
        randomAnim();
        Log.d(TAG, "finish: "+toastId);
        messages.remove(toastId);
        toastActivities.remove(toastId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Frees the message's views, so a recreated activity can add them again.
        if (views!=null)
            views.removeAllViews();

    }

    public static void addMessage(Long toastId,ToastMessage toastMessage){
        messages.put(toastId,toastMessage);
    }
    public static void addActivity(Long toastId,ToastActivity toastActivity){
        toastActivities.put(toastId,toastActivity);
    }
    /**
     * Null when no activity with this id is registered.
     */
    public static ToastActivity getToastActivity(Long toastId){

        return toastActivities.get(toastId);
    }
    public ToastActivity() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
