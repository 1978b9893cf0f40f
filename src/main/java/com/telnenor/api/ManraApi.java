/*
 * Keeps process-wide static state for the library: a context, theme and icon resource ids, a map
 * of string headers, one lazily built Gson and one lazily built Shared store. getObject reads a
 * string from Shared and parses it as JSON with that Gson. errorMessage and successMessage build
 * the same custom toast from toast_with_icon and differ only in its background drawable.
 */
package com.telnenor.api;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnenor.api.manra.Shared;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder shared by the whole library. initialize must run before getShared, getObject or the
 * message methods, since they all read the stored context.
 */
public class ManraApi {
    private static Context context;
    private static int appThemeResId;
    private static int appIconResId;
    /**
     * Values are kept as strings, and a repeated key replaces the earlier value.
     */
    private static Map<String, String> headers = new HashMap<String, String>();
    private static final String TAG = "ManraApi";
    private static Gson gson;
    private static Shared shared;
    private static int dialog = 0;

    public static int getAppThemeResId() {
        return appThemeResId;
    }

    public static void setAppThemeResId(int appThemeResId) {
        ManraApi.appThemeResId = appThemeResId;
    }

    public static Context getContext(){
        return context;
    }
    public static void initialize(Context context){
        ManraApi.context = context;
    }
    public static void setAppIconResId(int icon){
        appIconResId = icon;
    }
    public static int getAppIconResId(){
        return appIconResId;
    }
    public static Gson getGson(){
        if(gson == null){
            // Month and day are not padded, the year has two digits and hh is the zero-padded
            // 12-hour hour, so the a marker is what separates AM from PM times.
            gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
        }
        return gson;
    }
    /**
     * Returns null both when getString gives null and when reading or parsing throws, so a caller
     * cannot tell a missing entry from bad JSON; classOfT must match the shape of the stored JSON.
     */
    public static <T> T getObject(String key,Class<T> classOfT){
        try{
            String entry = getShared().getString(key);
            if(entry == null)return null;
            return ManraApi.getGson().fromJson(entry,classOfT);
        } catch (Exception e){
            Log.d(TAG, "getObject: "+e.toString());
            e.printStackTrace();
            return null;
        }
    }

    public static Shared getShared() {
        if(shared == null){
            // Created once, with whatever context is set at that moment. A later initialize does
            // not replace it.
            shared = new Shared(ManraApi.getContext());
        }
        return shared;
    }

    public static Map<String, String> getHeaders() {
        return headers;
    }
    public static void addHeaders(String key,Object value) {
        // The value is stored through toString, so a null value throws NullPointerException.
        headers.put(key,value.toString());
    }
    //Remove all header entries
    public static void clearHeaders(){
        // The old map is emptied before a new one is swapped in, so a caller still holding the map
        // from getHeaders sees it empty, and later additions go only to the new map.
        headers.clear();
        headers = new HashMap<String, String>();
    }
    
    /**
     * A bad resource id or an unset context is caught and printed here, and no toast is shown.
     */
    public static void errorMessage(int resId) {
        try{
            errorMessage(getContext().getString(resId));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void errorMessage(String message) {
        // A null message shows nothing.
        if(message == null)return;
        Context context = getContext();
        // inflate the toast layout
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root view of the layout becomes the toast's whole view.
        View view = inflater.inflate(R.layout.toast_with_icon, null);
        view.setBackgroundResource(R.drawable.error_background);
        ImageView imgView = view.findViewById(R.id.toast_image);
        // Zero means no icon id was set; the image view then keeps whatever visibility the layout
        // gives it.
        if(getAppIconResId() != 0){
            try{
                imgView.setImageResource(getAppIconResId());
                imgView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        ((TextView)view.findViewById(R.id.message)).setText(message);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Shown at the bottom of the screen, raised 50 pixels from the edge.
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.show();
    }


    /**
     * Same path as errorMessage, ending in the toast with the success background.
     */
    public static void successMessage(int resId) {
        try{
            successMessage(getContext().getString(resId));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void successMessage(String message) {
        if(message == null)return;
        Context context = getContext();
        // inflate the toast layout
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_with_icon, null);
        view.setBackgroundResource(R.drawable.success_background);
        ImageView imgView = view.findViewById(R.id.toast_image);
        if(getAppIconResId() != 0){
            try{
                imgView.setImageResource(getAppIconResId());
                imgView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        ((TextView)view.findViewById(R.id.message)).setText(message);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.show();
    }

    public static void buttonsDialog(String response){
    }
}
