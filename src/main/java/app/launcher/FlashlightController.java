/*
 * Switches the camera flash on or off as a torch, using one static Camera shared across all calls.
 * Turning it on opens the camera if needed. It picks torch mode when supported, and otherwise
 * falls back to flash-on with infinity focus. Turning it off relies on the camera and parameters
 * left by an earlier successful on call.
 */
package app.launcher;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import java.util.List;

public final class FlashlightController {
	
	private static Camera camera;
	private static Parameters cameraParams;
	/**
	 * Readable by callers: it is false only while setTorch(true) has completed and no later
	 * setTorch(false) has run.
	 */
	public static boolean torchIdle = true;
	
	static public void setTorch(boolean on) {
		if (on) {
			
			if (camera == null) {
				camera = Camera.open();
			}
			
			cameraParams = camera.getParameters();
			List<String> flashModes = camera.getParameters().getSupportedFlashModes();

			// With no flash modes, the camera is released and torchIdle stays true.
			if ((flashModes == null) || (flashModes.size() == 0)) {
				camera.release();
				camera = null;
				return;
			}
			if(flashModes.contains(Parameters.FLASH_MODE_TORCH)){
				cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
			} else {
				cameraParams.setFlashMode(Parameters.FLASH_MODE_ON);
				cameraParams.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
			}
			
			camera.setParameters(cameraParams);
			torchIdle = false;
			
		} else {

			cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);			
			camera.release();
			camera = null;
			torchIdle = true;
		}
	}
}
