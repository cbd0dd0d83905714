/*
 * Sends the device heading to the page at a limited rate. setparm stores an offset, an interval in
 * milliseconds and a JavaScript body. startCompass registers for orientation events and
 * stopCompass unregisters them. Each accepted event adds the offset, wraps the sum into the range
 * 0 to 360, and passes it through MainIndex's CalltoJs.
 */
package hy.net.hailian.senser;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import hy.net.hailian.activity.MainIndex;

/**
 * 方向感应：按间隔把校正后的方向角交给页面
 */
public class Compass implements SensorEventListener {
	private SensorManager sensorManager;
	private float adjust;
	private long time;
	private String backFun;
	private long lastTime;

	public Compass(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/* 校正角度、回调间隔(毫秒)、回调函数 */
	public void setparm(String adjust, String time, String backFun) {
		// Text that is not a number throws NumberFormatException. setparm must run before
		// startCompass, because the interval sets the first lastTime.
		this.adjust = Float.parseFloat(adjust);
		this.time = Long.parseLong(time);
		this.backFun = backFun;
	}

	public void startCompass() {
		// Setting lastTime one interval back lets the first event through at once.
		lastTime = SystemClock.uptimeMillis() - time;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stopCompass() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		// An event less than time after the last accepted one is dropped, not queued; an event
		// exactly time later passes.
		if (now - lastTime < time) {
			return;
		}
		lastTime = now;
		// The double modulo keeps negative sums in range. 355 with adjust 10 gives 365, which
		// wraps to 5. 0 with adjust -10 gives -10, which becomes 350.
		float degree = ((event.values[0] + adjust) % 360 + 360) % 360;
		MainIndex.mainIndex_Instance.CalltoJs("javascript:(function(str){" + backFun + "})(" + degree + ")");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
