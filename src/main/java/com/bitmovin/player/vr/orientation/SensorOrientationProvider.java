/*
 * Turns the device's rotation vector sensor into a viewing direction. While enabled, each sensor
 * event is converted to pitch, roll and yaw in degrees, with yaw made relative to the first
 * reading after enable. disable unregisters the listener and zeroes the direction.
 */
package com.bitmovin.player.vr.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.bitmovin.player.config.vr.ViewingDirection;

class SensorOrientationProvider implements OrientationProvider {
    private Context context;
    private boolean enabled;
    private boolean hasInitialYaw;
    private double initialYaw;
    private Sensor rotationSensor;
    private SensorManager sensorManager;
    private WindowManager windowManager;
    /**
     * The matrices are reused across events rather than allocated for each reading. The listener
     * reads viewingDirection, which the constructor assigns before enable can register the
     * listener.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        private float[] rotationMatrix = new float[16];
        private float[] remappedMatrix = new float[16];
        float[] orientationAngles = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(this.rotationMatrix, event.values);
            // The axes are remapped with AXIS_MINUS_X and AXIS_Z before getOrientation, which
            // writes azimuth, pitch and roll in radians into indices 0, 1 and 2.
            SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Z, this.remappedMatrix);
            SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);
            double pitch = Math.toDegrees(this.orientationAngles[1]);
            // The azimuth is negated to give yaw.
            double yaw = -Math.toDegrees(this.orientationAngles[0]);
            // Subtracts the screen rotation so roll stays level in landscape; for example,
            // ROTATION_90 removes 90 degrees.
            double roll = Math.toDegrees(this.orientationAngles[2]) - SensorOrientationProvider.this.getDisplayRotationDegrees();
            // The first reading after enabling becomes the yaw reference
            if (!SensorOrientationProvider.this.hasInitialYaw) {
                SensorOrientationProvider.this.hasInitialYaw = true;
                SensorOrientationProvider.this.initialYaw = yaw;
            }
            // With a reference of 30, a reading of 45 gives 15. No wrapping is applied, so a
            // reading of -170 against a reference of 170 gives -340.
            double relativeYaw = yaw - SensorOrientationProvider.this.initialYaw;
            SensorOrientationProvider.this.viewingDirection.assignAngles(pitch, roll, relativeYaw);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private MutableViewingDirection viewingDirection;

    public SensorOrientationProvider(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Devices without a rotation vector sensor cannot use this provider.
        this.rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (this.rotationSensor == null) {
            // ViewingDirectionController catches this exception and keeps its previous primary
            // provider.
            throw new UnsupportedOperationException();
        }
        this.viewingDirection = new MutableViewingDirection(0.0d, 0.0d, 0.0d);
    }

    @Override
    public void enable() {
        if (isEnabled()) {
            return;
        }
        // Clearing the flag makes the next reading the new yaw reference.
        this.hasInitialYaw = false;
        this.sensorManager.registerListener(this.sensorListener, this.rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        this.enabled = true;
    }

    @Override
    public void disable() {
        if (!isEnabled()) {
            return;
        }
        this.sensorManager.unregisterListener(this.sensorListener);
        this.enabled = false;
        // The zeroed direction adds nothing when ViewingDirectionController sums the providers.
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

    /**
     * Maps the display's Surface rotation constant to degrees. Any unknown value counts as 0.
     */
    private double getDisplayRotationDegrees() {
        switch (this.windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0.0d;
            case Surface.ROTATION_90:
                return 90.0d;
            case Surface.ROTATION_180:
                return 180.0d;
            case Surface.ROTATION_270:
                return 270.0d;
            default:
                return 0.0d;
        }
    }
}
