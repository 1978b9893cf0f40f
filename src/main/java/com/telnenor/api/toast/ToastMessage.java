/*
 * Builds a toast-like message and shows it in a ToastActivity. Each setter returns this, so calls
 * can be chained. show gives the message an id taken from the current time, stores the message
 * under that id in ToastActivity's static map and starts the activity in a new task. dismiss later
 * uses the same id to close the live activity.
 */
package com.telnenor.api.toast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telnenor.api.ManraApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToastMessage {
    private Context context;
    private List<View> views=new ArrayList<>();
    /**
     * Default 5000 ms. ToastActivity closes on its own only when this is above 0.
     */
    private  Long durationMillis=5000L;
    /**
     * Stays 0 until show runs, so dismiss called before show finds no activity.
     */
    private  Long toastId=0L;
    private String title=null;
    private String message=null;
    private boolean isTransparent=false;
    private Fragment fragment=null;
    private ToastGravity gravity;

    public ToastMessage(Context context) {
        this.context = context;
    }
    public void setTransparent(){
        this.isTransparent=true;
    }
    public boolean isTransparent(){
        return isTransparent;
    }
    public Context getContext(){
        return context;
    }

    public static ToastMessage create(Context context){
        // Only the application context is kept, and show adds FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when starting an activity from a non-activity context.
        return new ToastMessage(context.getApplicationContext());
    }
    public static ToastMessage create(){
        return new ToastMessage(ManraApi.getContext().getApplicationContext());
    }
    public void show(){
        // The message must be stored with addMessage before startActivity, so that onCreate can
        // find it under this id.
        toastId = System.currentTimeMillis();
        Intent intent=new Intent(getContext(), ToastActivity.class);
        intent.putExtra(ToastActivity.TOAST_ID,toastId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToastActivity.addMessage(toastId,this);
        getContext().startActivity(intent);
    }
    public void dismiss(){
        // Does nothing if the activity has not been created yet or has already finished.
        if (ToastActivity.getToastActivity(toastId)!=null)
            ToastActivity.getToastActivity(toastId).dismiss();
    }
    public ToastMessage setTitle(String title){
        this.title=title;
        return this;
    }
    public ToastMessage setMessage(String message){
        this.message=message;
        return this;
    }
    public ToastMessage setGravity(ToastGravity gravity){
        this.gravity=gravity;
        return this;
    }
    public ToastMessage setDurationMillis(int millis){
        this.durationMillis=(long)millis;
        return this;
    }
    public ToastMessage setDurationMillis(Long millis){
        this.durationMillis=millis;
        return this;
    }
    /**
     * The views are kept in call order, and repeated calls append to the same list.
     */
    public ToastMessage addView(View ...view){

        this.views.addAll(Arrays.asList(view));
        return this;
    }
    public ToastMessage setFragment(Fragment fragment){
        this.fragment=fragment;
        return this;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Long getDurationMillis() {
        return durationMillis;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
    public ToastGravity getGravity() {
        return gravity;
    }

    public List<View> getViews() {
        return views;
    }
}
