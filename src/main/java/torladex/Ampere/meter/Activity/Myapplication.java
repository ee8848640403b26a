package torladex.Ampere.meter.Activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appbrain.i;

public class Myapplication extends Application implements LifecycleObserver {

    private i interstitial;
    int resumeCheck;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    boolean adEnabled;
    int adValue=0;






    @Override
    public void onCreate() {
        super.onCreate();


        // Assigned before registering the observer below, because registering replays ON_CREATE
        // into oncreate(), which writes through prefs.
        prefs = getSharedPreferences("your_prefs", MODE_PRIVATE);

        // listen for when the app comes to foreground
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);





        i appBrainAd = i.f();



         appBrainAd.j(com.appbrain.b_2.i);


        // preload the next ad once the current one is done
        appBrainAd.n(() ->{
            interstitial.i(getApplicationContext());
        });

        appBrainAd.i(this);

        // The callback above reads this field, so it must be set before that callback first runs.
        interstitial = appBrainAd;



    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {

        editor = prefs.edit();
        editor.putInt("resume_check",0);
        editor.apply();


    }

    // This method runs when the app comes to foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {





        // Read before overwriting: the first resume after process start sees the 0 written in
        // oncreate(), and later resumes see 1.
        resumeCheck = prefs.getInt("resume_check",0);
        editor = prefs.edit();
        editor.putInt("resume_check",1);
        editor.apply();

        // Falls back to 5 when ad_value has never been stored.
        adValue = prefs.getInt("ad_value",5);



        if(adValue==10){
            adEnabled=true;


        } else{
            adEnabled=true;
        }


        // show an ad on returning to the app, or always when ad_value is 10
        if((resumeCheck == 1 || adValue == 10) & adEnabled){
            interstitial.p(this);
        }

        Log.d("MyApp","App in foreground");


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void oncreate() {

        // Reset per process so the first foreground entry shows no ad unless ad_value is 10.
        editor = prefs.edit();
        editor.putInt("resume_check",0);
        editor.apply();


    }



}
