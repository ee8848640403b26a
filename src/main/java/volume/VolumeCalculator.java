package volume;

/**
 * Turns a stream's volume into the ratio that VolumeObserver hands on.
 */
public class VolumeCalculator {

    /**
     * @return currentVolume as a share of maxVolume, 0 to 1
     */
    public float calculate(int currentVolume, int maxVolume) {
        return (float) currentVolume / maxVolume;
    }
}
