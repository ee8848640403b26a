package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Observer to watch volume changes on a device.
 */
public final class VolumeObserver extends ContentObserver {

    /**
     * Last ratio sent to the listener. It stays 0 until register() reads the real value.
     */
    private float lastVolume;

    private final Context context;
    private final AudioManager audioManager;

    private final VolumeCalculator volumeCalculator;
    private final VolumeListener listener;

    public VolumeObserver(
            Handler handler, Context context, VolumeCalculator volumeCalculator, VolumeListener listener) {
        super(handler);

        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeCalculator = volumeCalculator;
        this.listener = listener;
    }

    /**
     * @param volume latest volume, to compare with the stored one
     * @return whether the input volume differs from the stored one
     */
    private boolean isVolumeChanged(float volume) {
        // Exact float comparison, so any difference at all counts as a change.
        return volume != lastVolume;
    }

    /**
     * @return current volume ratio
     */
    private float readVolumeRatio() {
        // Only the music stream is read; other streams never affect the ratio.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return volumeCalculator.calculate(currentVolume, maxVolume);
    }

    /**
     * Notifies the listener of the stored volume.
     */
    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    /**
     * Registers this observer to listen volume changes.
     */
    public void register() {
        // store volume
        lastVolume = readVolumeRatio();

        // notify listener
        notifyListener();

        // register observer
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /**
     * Unregisters this listener so no more changes will be listened.
     */
    public void unregister() {
        // Pairs with register(); the content resolver keeps delivering changes to this observer
        // until this runs.
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // The observer is registered on all of Settings.System with descendants, so this runs for
        // unrelated setting changes too. Re-reading and comparing lets only a real ratio change
        // reach the listener.
        float latestVolume = readVolumeRatio();
        if (isVolumeChanged(latestVolume)) {
            // save current volume
            lastVolume = latestVolume;
            // notify listener
            notifyListener();
        }
    }
}
