/*
 * Shown when the alarm goes off. It wakes and unlocks the screen and shows a dialog that cannot be
 * cancelled. The chosen song plays from onStart until onStop. The OK button closes the screen.
 */
package com.solvimex.bedding.smartbedwifi.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.solvimex.bedding.smartbedwifi.R;
import com.tencent.bugly.crashreport.BuglyLog;

public class AlarmTipActivity extends BaseActivity {

    private static final String TAG = "AlarmTipActivity";
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuglyLog.i(TAG, "闹钟到了");
        setContentView(R.layout.activity_alarm_tip);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        builder.setMessage("Alarm Clock!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface clickedDialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        // With cancel disabled, back or an outside touch cannot close the dialog, so only OK ends
        // the alarm.
        builder.setCancelable(false);
        builder.show();


        wakeUpScreen();

    }

    @Override
    protected void onStart() {
        super.onStart();
        playMusic();
    }

    private void playMusic() {
        // The saved song name is turned into a raw resource id, the same names AlarmSoundActivity
        // lists.
        int songId = getResources().getIdentifier(mConfigManager.getAlarmSong(), "raw", getPackageName());
        mMediaPlayer = MediaPlayer.create(mContext, songId);
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.start();
    }

    private void wakeUpScreen() {

        // Each flag is a separate bit, so adding them gives the same result as OR-ing them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD +
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released in onStop because onStart creates a new one each time the screen
        // becomes visible.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
