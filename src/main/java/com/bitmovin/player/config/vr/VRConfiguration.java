package com.bitmovin.player.config.vr;

import android.os.Parcel;
import android.os.Parcelable;

import com.bitmovin.player.config.Configuration;

/**
 * VR settings of a source. The default is no VR content; the default window leaves the yaw free
 * and holds the pitch between straight down and straight up.
 */
public class VRConfiguration extends Configuration {
    /**
     * These defaults describe a non-VR source, and the no-arg constructor keeps all of them.
     */
    private VRContentType vrContentType = VRContentType.NONE;

    /**
     * Yaw in degrees at which playback starts.
     */
    private double startPosition = 0;

    /**
     * Change events are sent at most this often, in seconds.
     */
    private double viewingDirectionChangeEventInterval = 0.25;

    /**
     * Smallest change, in degrees, that counts as a change of the viewing direction.
     */
    private double viewingDirectionChangeThreshold = 5;

    /**
     * Plus and minus Double.MAX_VALUE leave the yaw unlimited in effect. Pitch is held from -90
     * (straight down) to 90 (straight up).
     */
    private VRViewingWindowConfiguration viewingWindow =
            new VRViewingWindowConfiguration(-Double.MAX_VALUE, Double.MAX_VALUE, -90, 90);

    public VRConfiguration() {
    }

    private VRConfiguration(Parcel in) {
        super(in);
        vrContentType = in.readParcelable(VRContentType.class.getClassLoader());
        startPosition = in.readDouble();
        viewingDirectionChangeEventInterval = in.readDouble();
        viewingDirectionChangeThreshold = in.readDouble();
        // Java evaluates arguments left to right, so the four reads come as minYaw, maxYaw,
        // minPitch, maxPitch, which is the constructor's argument order.
        viewingWindow = new VRViewingWindowConfiguration(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    public VRContentType getVrContentType() {
        return vrContentType;
    }

    public double getStartPosition() {
        return startPosition;
    }

    public double getViewingDirectionChangeEventInterval() {
        return viewingDirectionChangeEventInterval;
    }

    public double getViewingDirectionChangeThreshold() {
        return viewingDirectionChangeThreshold;
    }

    public VRViewingWindowConfiguration getViewingWindow() {
        return viewingWindow;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(vrContentType, flags);
        dest.writeDouble(startPosition);
        dest.writeDouble(viewingDirectionChangeEventInterval);
        dest.writeDouble(viewingDirectionChangeThreshold);
        // The window is not Parcelable, so it is flattened into four doubles. Keep this order in
        // step with the reads in the Parcel constructor.
        dest.writeDouble(viewingWindow.getMinYaw());
        dest.writeDouble(viewingWindow.getMaxYaw());
        dest.writeDouble(viewingWindow.getMinPitch());
        dest.writeDouble(viewingWindow.getMaxPitch());
    }

    public static final Parcelable.Creator<VRConfiguration> CREATOR = new Parcelable.Creator<VRConfiguration>() {
        @Override
        public VRConfiguration createFromParcel(Parcel in) {
            return new VRConfiguration(in);
        }

        @Override
        public VRConfiguration[] newArray(int size) {
            return new VRConfiguration[size];
        }
    };
}
