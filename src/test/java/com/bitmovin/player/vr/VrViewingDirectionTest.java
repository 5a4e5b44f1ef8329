/*
 * Sets up a 360 source with a narrow viewing window in a player view, takes the view's renderer
 * and runs its GL callbacks by hand. It then moves the viewing direction by touch, by a fling and
 * by the rotation sensor. No GL thread runs, so the direction is read only after frames drawn by
 * drawFrames, and the surface must be created and sized in setUp before the first frame. Direction
 * events are recorded in order and compared with the expected sequence.
 */
package com.bitmovin.player.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.api.event.data.VRViewingDirectionChangeEvent;
import com.bitmovin.player.api.event.data.VRViewingDirectionChangedEvent;
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangeListener;
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.json.JsonConverter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VrViewingDirectionTest {
    private Backend backend;
    private SensorManager sensorManager;
    private BitmovinPlayerView view;
    private BitmovinPlayer player;
    private GLSurfaceView.Renderer renderer;
    /**
     * Filled by the two listeners in arrival order; JUnit builds a new instance for each test, so
     * each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.pointSettingsHere();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager lists no rotation vector sensor until one is added. It is
        // added before the player is built, so it is there whenever the player looks.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));

        // A 360 source whose window lets the view turn 30 degrees to each side and 10 up or down
        SourceItem item = JsonConverter.getInstance().fromJson("{\"dash\": \"" + backend.mediaUrl()
                + "java-basico-01/stream.mpd\", \"vr\": {\"vrContentType\": \"single\", \"viewingWindow\":"
                + " {\"minYaw\": -30, \"maxYaw\": 30, \"minPitch\": -10, \"maxPitch\": 10}}}", SourceItem.class);
        PlayerConfiguration config = new PlayerConfiguration();
        config.setSourceItem(item);
        view = new BitmovinPlayerView(activity, config);
        activity.setContentView(view);
        player = view.getPlayer();
        player.setup(config);
        player.addEventListener(new OnVRViewingDirectionChangeListener() {
            @Override
            public void onVRViewingDirectionChange(VRViewingDirectionChangeEvent event) {
                events.add("change");
            }
        });
        player.addEventListener(new OnVRViewingDirectionChangedListener() {
            @Override
            public void onVRViewingDirectionChanged(VRViewingDirectionChangedEvent event) {
                events.add("changed");
            }
        });

        ViewGroup contentFrame = (ViewGroup) view.findViewById(com.bitmovin.player.R.id.bmp_content_frame);
        VrContainerLayout container = (VrContainerLayout) contentFrame.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof VrGLSurfaceView);
        // What the GL thread does first: the renderer makes the video texture, whose surface goes
        // to the player, and the view starts following touches
        renderer = (GLSurfaceView.Renderer) container.getVrController();
        renderer.onSurfaceCreated(null, null);
        // A 640 by 360 surface size is reported before any frame is drawn.
        renderer.onSurfaceChanged(null, 640, 360);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void dragAndFlingTurnTheViewWithinTheWindow() throws Exception {
        drawFrames(1);
        // 80 pixels right and 5 down: one degree each, the yaw held at the window's edge
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 102);
        touch(MotionEvent.ACTION_MOVE, 180, 105);
        touch(MotionEvent.ACTION_UP, 180, 105);
        drawFrames(1);
        // 80 degrees of yaw are cut to maxYaw 30, and a pitch of 5 lies inside ±10.
        assertDirection(5, 30);
        // The drag reports a change but no changed event yet.
        assertEquals("[change]", events.toString());

        // A fast fling to the left runs to the other edge; once it rests, the change is over
        player.moveViewingDirection(new Vector3(-2000, 0, 0));
        // 25 frames with 30 ms pauses give the fling at least 750 ms of real time; the yaw ends at
        // minYaw and the pitch stays at 5.
        drawFrames(25);
        assertDirection(5, -30);
        // The fling's events follow the drag's change at index 0.
        assertEquals("change", events.get(1));
        assertEquals("changed", events.get(events.size() - 1));
    }

    @Test
    public void rotationSensorFeedsTheViewingDirection() throws Exception {
        // Enabled before any reading is sent, since the shadow delivers readings only to listeners
        // registered at that moment.
        player.enableGyroscope();
        // Held upright, then turned 20 degrees left and tilted 5 degrees up
        sendRotation(0, 0);
        sendRotation(20, 5);
        drawFrames(1);
        // The 20 degree turn reads as yaw 20 and the 5 degree tilt as pitch 5, both inside the
        // window.
        assertDirection(5, 20);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; the event goes to the whole player view,
        // not to the GL surface.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // The device stood up from flat (90 degrees about its x axis, plus the tilt), then turned about
    // the vertical, as a rotation vector: the quaternion's x, y, z, w
    private void sendRotation(double turn, double tilt) {
        // Half angles are used because a unit quaternion for a turn θ about axis n is (n·sin θ/2,
        // cos θ/2).
        double t = Math.toRadians(turn) / 2;
        double u = Math.toRadians(90 + tilt) / 2;
        // This is the product of the turn about the vertical z axis and the rotation about x,
        // expanded. For turn 0 and tilt 0, u is 45 degrees and the values are about (0.707, 0, 0,
        // 0.707); the fifth value, the heading accuracy, is 0.
        float[] values = {(float) (Math.cos(t) * Math.sin(u)), (float) (Math.sin(t) * Math.sin(u)),
                (float) (Math.sin(t) * Math.cos(u)), (float) (Math.cos(t) * Math.cos(u)), 0};
        // Readings go to the listeners registered with the shadow sensor manager, timestamped with
        // elapsedRealtimeNanos, the clock sensor event times use.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private void drawFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Each call draws one frame on this thread, as the GL thread would.
            renderer.onDrawFrame(null);
            Thread.sleep(30);
        }
    }

    private void assertDirection(double pitch, double yaw) {
        ViewingDirection direction = player.getViewingDirection();
        assertEquals(pitch, direction.getPitch(), 0.01);
        assertEquals(yaw, direction.getYaw(), 0.01);
    }
}
