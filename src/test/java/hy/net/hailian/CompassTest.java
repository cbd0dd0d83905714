/*
 * Checks that heading callbacks carry the corrected angle, respect the interval and stop on
 * request. It registers a shadow orientation sensor and starts the compass from the page with
 * offset 10 and interval 500 ms. It then sends readings and checks the URL the page loaded last.
 */
package hy.net.hailian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import hy.net.hailian.activity.MainIndex;
import hy.net.shouhou.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	@Test
	public void headingsAreCorrectedAndSpacedAndStopEndsThem() throws Exception {
		MainIndex main = Robolectric.buildActivity(MainIndex.class).setup().get();
		WebView web = main.findViewById(R.id.mainwebview);
		ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		// Registering the sensor lets getDefaultSensor find an orientation sensor when the compass
		// starts.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors.addSensor(orientation);
		Host.js(web, "{\"fun\":\"getOrientation\",\"adjust\":\"10\",\"time\":\"500\",\"backFun\":\"dir(str)\"}");
		String answer = "javascript:(function(str){dir(str)})(";
		// 355 plus 10 is 365, which wraps to 5.0. idle runs queued work without moving the clock.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 355, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(answer + "5.0)", shadowOf(web).getLastLoadedUrl());
		// The clock has not moved since the first event, so 0 is under 500 and this reading is
		// dropped.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 20, 0, 0 }).build());
		// Waiting does not deliver the reading later, because dropped readings are not queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(answer + "5.0)", shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Now 500 ms have passed since the accepted reading, which is not under 500, so 20 plus 10
		// gives 30.0.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 20, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(answer + "30.0)", shadowOf(web).getLastLoadedUrl());
		Host.js(web, "{\"fun\":\"stopOrientation\"}");
		// stopOrientation leaves no sensor listener registered.
		assertTrue(sensors.getListeners().isEmpty());
	}
}
