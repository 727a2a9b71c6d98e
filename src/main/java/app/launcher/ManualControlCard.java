/*
 * A settings card of quick toggles for Wi-Fi, Bluetooth, ringer sound, vibrate and screen
 * brightness. On every resume setupControls looks the controls up in the body that populateBody
 * inflated, paints each icon from the live system state (green tint for on, no tint for off) and
 * attaches listeners. Each listener reads the current state, requests the opposite one, repaints
 * the icon and logs an analytics event. The brightness slider previews changes on this window
 * while it moves and writes the system setting when the touch ends.
 */
package app.launcher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.CustomButton;
import com.zenvolio.mobilemd.common.widget.ManualControlBrightnessControllerView;

public class ManualControlCard extends BaseCard {
    /**
     * Body container saved by populateBody; every setup method finds its views here, so onResume
     * depends on populateBody having run first.
     */
    private LinearLayout contentView;

    @Override
    protected void populateBody(LayoutInflater inflater, LinearLayout view) {
        this.contentView = view;
        inflater.inflate(R.layout.maual_control, view);
    }

    @Override
    public String getTitle() {
        return activity.getResources().getString(R.string.title_manual_control);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.ON_RESUME);
        // Runs on every resume, not once, so icons pick up changes made outside the app while the
        // card was hidden; each pass also replaces the click listeners.
        setupControls();
    }

    private void setupControls() {
        setupWifi();
        setupBluetooth();
        setupSound();
        setupBrightness();
    }

    private void setupBrightness() {
        final ManualControlBrightnessControllerView view = (ManualControlBrightnessControllerView) contentView.findViewById(R.id.slidng_menu_control_brightness);
        setupBrightnessSeekBar(view);
        view.setAutoEnableCheckBoxVisibility(View.VISIBLE);
        setupAutoBrightness(view);
    }

    private void setupWifi() {
        final CustomButton wifiButton = (CustomButton) contentView.findViewById(R.id.slidng_menu_toggle_wifi);
        final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean open = wifiManager.isWifiEnabled();
        int id = open ? R.drawable.icon_wifi : R.drawable.icon_wifi_off;
        Drawable img = contentView.getResources().getDrawable(id);
        int tintColor = open ? Color.GREEN : Color.WHITE;
        // White marks 'no tint', so only the on state gets a SRC_ATOP filter, which paints the
        // icon's opaque pixels green.
        if (tintColor != Color.WHITE) {
            img.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        wifiButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOpen;
                // The radio state is read at click time, not taken from the icon; ENABLING and
                // UNKNOWN count as on, so a click turns Wi-Fi off, while DISABLING counts as off
                // and a click turns it back on.
                switch (wifiManager.getWifiState()) {
                    case WifiManager.WIFI_STATE_ENABLED:
                    case WifiManager.WIFI_STATE_ENABLING:
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        isOpen = true;
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_DISABLING:
                    default:
                        isOpen = false;
                }

                // The icon is chosen for the target state (the opposite of isOpen) and drawn
                // before setWifiEnabled is called, so the button shows the requested state before
                // the radio reports it.
                int iconId = !isOpen ? R.drawable.icon_wifi : R.drawable.icon_wifi_off;
                Drawable image = contentView.getResources().getDrawable(iconId);
                int color = !isOpen ? Color.GREEN : Color.WHITE;
                if (color != Color.WHITE) {
                    image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                wifiButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);

                wifiManager.setWifiEnabled(!isOpen);

                // stateText gets the old state and returns the opposite label, so the event
                // records the new state: isOpen true logs Off.
                EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.MANUAL_CONTROL_TOGGLE_WIFI, stateText(isOpen));
            }
        });
    }

    /**
     * Repaints both ringer buttons from the current mode: normal lights sound, vibrate lights
     * vibrate, silent lights neither, and modes not listed are treated as normal. It is called at
     * setup and after each toggle so the two buttons always agree.
     */
    void updateSoundButtons(final CustomButton toggleSound, final CustomButton toggleVibrate) {
        int tintColorSound = Color.WHITE, tintColorVibrate = Color.WHITE;
        int idSound, idVibrate;
        final AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
            default:
                idSound = R.drawable.icon_sound;
                idVibrate = R.drawable.icon_vibrate_off;
                tintColorSound = Color.GREEN;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                idSound = R.drawable.icon_sound_off;
                idVibrate = R.drawable.icon_vibrate;
                tintColorVibrate = Color.GREEN;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                idSound = R.drawable.icon_sound_off;
                idVibrate = R.drawable.icon_vibrate_off;
                break;
        }

        Drawable imgSound = contentView.getResources().getDrawable(idSound);
        // Clearing the filter in the untinted case removes green left on the drawable by an
        // earlier call, so a button that was switched off is drawn plain.
        if (tintColorSound != Color.WHITE) {
            imgSound.setColorFilter(tintColorSound, PorterDuff.Mode.SRC_ATOP);
        } else {
            imgSound.clearColorFilter();
        }

        toggleSound.setCompoundDrawablesWithIntrinsicBounds(null, imgSound, null, null);

        Drawable imgVibrate = contentView.getResources().getDrawable(idVibrate);

        if (tintColorVibrate != Color.WHITE) {
            imgVibrate.setColorFilter(tintColorVibrate, PorterDuff.Mode.SRC_ATOP);
        } else {
            imgVibrate.clearColorFilter();
        }

        toggleVibrate.setCompoundDrawablesWithIntrinsicBounds(null, imgVibrate, null, null);
    }

    private void setupBluetooth() {
        final CustomButton bluetoothButton = (CustomButton) contentView.findViewById(R.id.slidng_menu_toggle_bluetooth);
        // getDefaultAdapter returns null on devices without Bluetooth; the button is then hidden
        // and no listener is attached.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logger.w("ManualControlCard", "bluetoothAdapter");
            bluetoothButton.setVisibility(View.GONE);
        } else {
            int id = bluetoothAdapter.isEnabled() ? R.drawable.icon_bluetooth : R.drawable.icon_bluetooth_off;
            Drawable img = contentView.getResources().getDrawable(id);

            int tintColor = bluetoothAdapter.isEnabled() ? Color.GREEN : Color.WHITE;
            if (tintColor != Color.WHITE) {
                img.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            bluetoothButton.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

            bluetoothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isOpen = bluetoothAdapter.isEnabled();

                    int iconId = !isOpen ? R.drawable.icon_bluetooth : R.drawable.icon_bluetooth_off;
                    // The icon and tint are set right after enable or disable is requested, so
                    // they show the target state before the adapter reports it.
                    if (isOpen) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }

                    Drawable image = contentView.getResources().getDrawable(iconId);
                    int color = !isOpen ? Color.GREEN : Color.WHITE;
                    if (color != Color.WHITE) {
                        image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                    bluetoothButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                    EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.MANUAL_CONTROL_TOGGLE_BLUETOOTH, stateText(isOpen));
                }
            });
        }
    }

    private void setupSound() {
        final CustomButton toggleSound = (CustomButton) contentView.findViewById(R.id.slidng_menu_toggle_sound);
        final CustomButton toggleVibrate = (CustomButton) contentView.findViewById(R.id.slidng_menu_toggle_vibrate);
        // Captured once for the vibrate listener; the sound listener fetches its own AudioManager
        // on each click.
        final AudioManager systemService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        updateSoundButtons(toggleSound, toggleVibrate);
        toggleSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // isSoundOn is true when the ringer is now silent or vibrate, meaning the click
                // should turn sound on: silent or vibrate go to normal, and normal or any unlisted
                // mode goes to silent.
                boolean isSoundOn = false;
                switch (mAudioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                    case AudioManager.RINGER_MODE_VIBRATE:
                        isSoundOn = true;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                    default:
                        break;
                }
                int state = isSoundOn ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT;
                mAudioManager.setRingerMode(state);
                updateSoundButtons(toggleSound, toggleVibrate);
                EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.MANUAL_CONTROL_TOGGLE_SOUND, ringerText(state, true));
            }
        });

        toggleVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int state;
                // Vibrate toggles against silent: normal and silent go to vibrate, and vibrate
                // goes to silent, so this button never restores normal; unlisted modes go to
                // vibrate.
                switch (systemService.getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        state = AudioManager.RINGER_MODE_VIBRATE;
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        state = AudioManager.RINGER_MODE_VIBRATE;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        state = AudioManager.RINGER_MODE_SILENT;
                        break;
                    default:
                        state = AudioManager.RINGER_MODE_VIBRATE;

                }

                systemService.setRingerMode(state);
                updateSoundButtons(toggleSound, toggleVibrate);
                EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.MANUAL_CONTROL_TOGGLE_VIBRATE, ringerText(state, false));
            }
        });
    }

    private void setupBrightnessSeekBar(final ManualControlBrightnessControllerView brightnessView) {
        brightnessView.getBrightnessSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int brightness;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness = progress;
                final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Maps progress, taken as the 0–255 scale of the system setting, onto the window's
                // 0–1 brightness. For example, 128 gives about 0.502. Zero becomes 5/255, so the
                // left end dims the window without going fully dark.
                float systemBrightness = brightness / 255.0f;
                lp.screenBrightness = systemBrightness == 0 ? 5.0f / 255.0f : systemBrightness;
                activity.getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // set permanent brightness
                brightness = seekBar.getProgress();
                // Same floor as the live preview: 0 is stored as 5, and any other value is stored
                // unchanged.
                if (brightness == 0) brightness = 5;
                // The system-wide setting is written once per drag, when the touch ends, rather
                // than on every progress step.
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

                EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.MANUAL_CONTROL_BRIGHTNESS_CHANGED, brightness + "");
            }
        });

        // With automatic brightness on, the bar keeps the position the view gave it; otherwise it
        // is moved to the stored system level.
        if (!brightnessView.isAutoBrightnessEnabled()) {
            // set seek bar progress to actual system brightness
            try {
                int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                brightnessView.setBrightnessLevel(brightness);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupAutoBrightness(final ManualControlBrightnessControllerView brightnessView) {
        final CheckBox autoBrightness = brightnessView.getBrightnessCheckBox();
        // Syncs the checkbox with the current mode before the listener is attached.
        brightnessView.setAutoEnabled(brightnessView.isAutoBrightnessEnabled());
        autoBrightness.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The new mode is the inverse of what the view reports, not the checkbox's own
                // checked state.
                boolean enabled = !brightnessView.isAutoBrightnessEnabled();
                brightnessView.setAutoEnabled(enabled);
                EventLogger.logEvent(Analytics.ActivityType.ManualControlCard, Analytics.ActionType.MANUAL_CONTROL_BRIGHTNESS_CHECKBOX_CLICKED, stateText(enabled));
            }
        });
    }

    /**
     * Maps true to the Off value and false to On, so a caller passing the state from before a
     * toggle gets the label of the state after it.
     */
    private String stateText(boolean isOn) {
        return isOn ? Analytics.ToggleState.Off.getValue() + "" : Analytics.ToggleState.On.getValue() + "";
    }

    private String ringerText(int ringerMode, boolean isSound) {
        // Starts at -1, which is returned for an unlisted ringer mode. Silent is Off for both
        // buttons, normal is On only for sound, and vibrate is On only for vibrate; for example,
        // vibrate with isSound false gives On's value.
        int state = -1;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                state = Analytics.ToggleState.Off.getValue();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                state = isSound ? Analytics.ToggleState.On.getValue() : Analytics.ToggleState.Off.getValue();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                state = isSound ? Analytics.ToggleState.Off.getValue() : Analytics.ToggleState.On.getValue();
                break;
        }
        return state + "";
    }

}
