/*
 * Wraps the device-policy and keyguard system services for one admin component: it checks and
 * removes that admin, reads a lock-screen setting by reflection, and disables the keyguard after a
 * delay, with a matching re-enable. disableLock posts a runnable that creates and disables a
 * keyguard lock, and reenableLock cancels any pending post and re-enables the lock being held. The
 * keyguardLock field is the state that the runnable and both methods share, so a re-enable only
 * has something to undo after the runnable has actually run.
 */
package app.launcher;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.zenvolio.mobilemd.receiver.DeviceAdminRcvr;

import java.lang.reflect.Method;

public final class DeviceAdminManager  {
  /**
   * createInstance hands off to create, which calls the private constructor; no other code in this
   * class creates an instance.
   */
  static final SingletonFactory<DeviceAdminManager> FACTORY = new SingletonFactory<DeviceAdminManager>() {
    @Override
    protected DeviceAdminManager createInstance(Context context) {
      return create(context);
    }
    protected DeviceAdminManager create(Context context) {
      return new DeviceAdminManager(context);
    }
  };

  
  private DevicePolicyManager devicePolicyManager;
  private ComponentName adminComponent;
  private Context context;
  private final KeyguardManager keyguardManager;
  private KeyguardManager.KeyguardLock keyguardLock = null;
  /**
   * A Handler built without a Looper argument binds to the looper of the constructing thread, so
   * the delayed runnable runs on that thread and construction needs a thread that has a Looper.
   */
  private final Handler handler = new Handler(); 
  
  /**
   * Each run puts a fresh lock, tagged with the package name, into keyguardLock before disabling
   * it; a SecurityException is only logged.
   */
  private final Runnable disableLockRunnable = new Runnable() {
    @Override
    public void run() {
        if(keyguardManager != null){
          try{
          keyguardLock = keyguardManager.newKeyguardLock(context.getPackageName());
          keyguardLock.disableKeyguard();
          Logger.i("DeviceAdminMgr", "disableLock successfully");
          }catch(SecurityException e){
              Logger.e("DeviceAdminMgr", "disableLock failed: "+e.getMessage());
          }
      }
    }
  };
  
  private DeviceAdminManager(Context context) {
    this.context = context;
    this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    // isAdminActive and removeAdmin both act on this component, which names DeviceAdminRcvr in
    // this context's package.
    this.adminComponent = new ComponentName(context, DeviceAdminRcvr.class);
    this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
  }
  
  public ComponentName getAdminComponent() {
    return adminComponent;
  }

  public void removeAdmin() {
    this.devicePolicyManager.removeActiveAdmin(adminComponent);
  }
  
  public boolean isAdminActive() {
    return this.devicePolicyManager.isAdminActive(adminComponent);
  }
  
  /**
   * Reads LockPatternUtils.isLockScreenDisabled() through reflection; false if the call fails.
   */
  public boolean isLockScreenDisabled() {
    boolean disabled = false;
    try {
      Class<?> lockPatternUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
      Object ojb = lockPatternUtils.getConstructor(Context.class).newInstance(context);
      Method method = lockPatternUtils.getMethod("isLockScreenDisabled");
      // The cast unboxes the reflected result, so a null return throws inside the try and also
      // ends as false.
      disabled = (Boolean)method.invoke(ojb);
    } catch (Exception e) {
      Logger.e("DeviceAdminMgr", "invoke the method of isLockScreenDisabled ex:" + e);
    }
    
    return disabled;
  }
  
  @SuppressWarnings("deprecation")
  public void reenableLock() {
    Logger.i("DeviceAdminMgr", "try to reenableLock");
      try{
          // Removing the runnable stops a pending disable from running after the re-enable.
          // With no held lock nothing else is done.
          handler.removeCallbacks(disableLockRunnable);
          if(keyguardLock != null){
              keyguardLock.reenableKeyguard();
              // Clearing the field lets a later disableLock skip its own re-enable call and stops
              // a second reenableLock from acting on the same lock.
              keyguardLock = null;
              Logger.i("DeviceAdminMgr", "reenableLock successfully");
          }
          }catch(SecurityException e){
              Logger.e("DeviceAdminMgr", "reenableLock failed: "+e.getMessage());
          }
  }
  
  @SuppressWarnings("deprecation")
  public void disableLock() {
    Logger.i("DeviceAdminMgr", "try to disableLock");
    try {
        // A lock from an earlier disable is re-enabled first, because the runnable overwrites
        // keyguardLock with a new lock and the old one would then no longer be reachable.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }

        // Removing before posting leaves at most one pending run, so repeated calls within the
        // window fire once, 300 ms after the last call.
        handler.removeCallbacks(disableLockRunnable);
        handler.postDelayed(disableLockRunnable, 300);
        
        } catch(SecurityException e){
            Logger.e("DeviceAdminMgr", "disableLock failed: "+e.getMessage());
        }
    }
}
