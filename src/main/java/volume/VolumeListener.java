package volume;

/**
 * Implemented by whatever VolumeObserver notifies: called once on register and again whenever the
 * ratio differs.
 */
public interface VolumeListener {

    /**
     * Notifies that the system volume has changed.
     *
     * @param volume the volume ratio
     */
    void onVolumeChanged(float volume);
}
