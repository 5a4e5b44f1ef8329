package talvito.schoolofnet.com.utils;

//Reports video state changes
//PlayerUI will communicate video state with the activities that implements this abstract class
public abstract class VideoUpdateListener {

    /**
     * Called by PlayerUI when playback ends.
     */
    public abstract void videoFinished();
    /**
     * Passes true to enter full screen.
     */
    public abstract void videoFullScreenRequested(boolean request);

}
