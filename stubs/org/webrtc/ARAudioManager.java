// Stand-in for the WebRTC fork's audio routing (org.webrtc), over android.media.AudioManager: a
// plugged wired headset wins, else the default device; the speakerphone follows the selection.
package org.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.EnumSet;
import java.util.Set;

public class ARAudioManager {
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private AudioManagerEvents mEvents;
    private AudioDevice mDefaultDevice = AudioDevice.EARPIECE;
    private AudioDevice mSelectedDevice = AudioDevice.NONE;
    private boolean mHasWiredHeadset;
    private int mSavedMode;
    private boolean mSavedSpeakerphone;
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDeviceState();
        }
    };

    private ARAudioManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static ARAudioManager create(Context context) {
        return new ARAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        mEvents = events;
        mSavedMode = mAudioManager.getMode();
        mSavedSpeakerphone = mAudioManager.isSpeakerphoneOn();
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mHasWiredHeadset = mAudioManager.isWiredHeadsetOn();
        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDeviceState();
    }

    public void stop() {
        mContext.unregisterReceiver(mHeadsetReceiver);
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphone);
        mAudioManager.setMode(mSavedMode);
        mEvents = null;
        mSelectedDevice = AudioDevice.NONE;
    }

    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        mDefaultDevice = defaultDevice;
        updateAudioDeviceState();
    }

    public AudioDevice getSelectedAudioDevice() {
        return mSelectedDevice;
    }

    /**
     * True is communication mode, false normal mode.
     */
    public void setMode(boolean communication) {
        mAudioManager.setMode(communication ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> available = mHasWiredHeadset
                ? EnumSet.of(AudioDevice.WIRED_HEADSET, AudioDevice.SPEAKER_PHONE)
                : EnumSet.of(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE);
        AudioDevice selected = mHasWiredHeadset ? AudioDevice.WIRED_HEADSET : mDefaultDevice;
        mAudioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (selected != mSelectedDevice) {
            mSelectedDevice = selected;
            if (mEvents != null) {
                mEvents.onAudioDeviceChanged(selected, available);
            }
        }
    }
}
