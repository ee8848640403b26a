/*
 * Checks that VolumeObserver hands its callback the music volume as a fraction of the stream's
 * maximum. It does so once on register, then only when a settings change comes with a different
 * volume, and not at all after unregister. Each change is signalled by notifying
 * Settings.System.CONTENT_URI and idling the main looper, where the observer's Handler runs.
 */
package volume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeObserverTest {

    @Test
    public void handsOnTheMusicVolumeRatioOnRegisterAndOnlyWhenItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        List<Float> heard = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(new Handler(Looper.getMainLooper()), app, new VolumeCalculator(), heard::add);

        observer.register();
        // The expected ratio is computed from the reported maximum; with a maximum of, say, 15,
        // volume 5 gives 5f / 15 ≈ 0.333.
        assertEquals(Arrays.asList(5f / max), heard);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A change notice with an unchanged volume adds nothing.
        assertEquals(1, heard.size());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5f / max, 10f / max), heard);

        observer.unregister();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After unregister, the change to 2 is not heard, so the list keeps its two entries.
        assertEquals(2, heard.size());
    }
}
