/*
 * Video lifecycle callbacks that call super, then log each event under the fragment's adTag; the
 * fragment is held only to reach that tag.
 */
package app.battery.info;

import android.util.Log;

import com.google.android.gms.ads.VideoController;

class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {
    final BatteryFragment fragment;

    VideoCallbacks(BatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
        Log.d(fragment.adTag, "Video Finished");
    }

    @Override
    public void onVideoMute(boolean z) {
        super.onVideoMute(z);
        // z is the mute state reported with the event.
        Log.d(fragment.adTag, "Video Mute : " + z);
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        Log.d(fragment.adTag, "Video Paused");
    }

    @Override
    public void onVideoPlay() {
        super.onVideoPlay();
        Log.d(fragment.adTag, "Video Played");
    }

    @Override
    public void onVideoStart() {
        super.onVideoStart();
        Log.d(fragment.adTag, "Video Started");
    }
}
