package com.bitmovin.player.vr.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.bitmovin.player.config.vr.ViewingDirection;

/**
 * Turns the default rotation vector sensor into pitch, roll and yaw in degrees, with yaw relative
 * to the first reading after enable.
 */
class SensorOrientationProvider implements OrientationProvider {
    private Context context;
    private boolean enabled;
    private boolean hasInitialYaw;
    private double initialYaw;
    private Sensor rotationSensor;
    private SensorManager sensorManager;
    private WindowManager windowManager;
    private SensorEventListener sensorListener = new SensorEventListener() {
        private float[] rotationMatrix = new float[16];
        private float[] remappedMatrix = new float[16];
        float[] orientationAngles = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(this.rotationMatrix, event.values);
            // Remaps device axes before reading angles, so pitch and yaw follow a device held
            // upright.
            SensorManager.remapCoordinateSystem(this.rotationMatrix, 129, 3, this.remappedMatrix);
            SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);
            double pitch = Math.toDegrees(this.orientationAngles[1]);
            double yaw = -Math.toDegrees(this.orientationAngles[0]);
            // Subtracts the screen rotation so roll stays level in landscape; for example,
            // rotation 1 removes 90 degrees.
            double roll = Math.toDegrees(this.orientationAngles[2]) - SensorOrientationProvider.this.getDisplayRotationDegrees();
            // The first reading after enabling becomes the yaw reference
            if (!SensorOrientationProvider.this.hasInitialYaw) {
                SensorOrientationProvider.this.hasInitialYaw = true;
                SensorOrientationProvider.this.initialYaw = yaw;
            }
            double initialized_yaw = yaw - SensorOrientationProvider.this.initialYaw;
            SensorOrientationProvider.this.viewingDirection.assignAngles(pitch, roll, initialized_yaw);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private MutableViewingDirection viewingDirection;

    public SensorOrientationProvider(Context context) {
        this.context = context;
        SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
        this.sensorManager = sensorManager;
        this.windowManager = (WindowManager) context.getSystemService("window");
        // Sensor type 11 is the rotation vector; devices without it cannot use this provider.
        Sensor defaultSensor = sensorManager.getDefaultSensor(11);
        this.rotationSensor = defaultSensor;
        if (defaultSensor == null) {
            // Callers catch this to run without the sensor provider.
            throw new UnsupportedOperationException();
        }
        this.viewingDirection = new MutableViewingDirection(0.0d, 0.0d, 0.0d);
    }

    @Override
    public void enable() {
        if (isEnabled()) {
            return;
        }
        // Clearing the flag makes the next reading the new yaw zero, so re-enabling never jumps
        // the view.
        this.hasInitialYaw = false;
        this.sensorManager.registerListener(this.sensorListener, this.rotationSensor, 1);
        this.enabled = true;
    }

    @Override
    public void disable() {
        if (!isEnabled()) {
            return;
        }
        this.sensorManager.unregisterListener(this.sensorListener);
        this.enabled = false;
        // Zeroing on disable removes this provider's share from the summed direction.
        this.viewingDirection.assignAngles(0.0d, 0.0d, 0.0d);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public ViewingDirection getViewingDirection() {
        return this.viewingDirection;
    }

    private double getDisplayRotationDegrees() {
        switch (this.windowManager.getDefaultDisplay().getRotation()) {
            case 0:
                return 0.0d;
            case 1:
                return 90.0d;
            case 2:
                return 180.0d;
            case 3:
                return 270.0d;
            default:
                return 0.0d;
        }
    }
}
