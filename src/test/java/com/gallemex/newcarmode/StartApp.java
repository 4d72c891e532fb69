/*
 * Launches MainActivity as the launcher does, answers the text-to-speech voice-data check it
 * starts for a result with a pass, then pauses and resumes it and runs 100 ms of main-looper time.
 * It prints the text and enabled state of four buttons and renders the window's decor view into a
 * bitmap with native graphics, writing it to target/main-screen.png. It asserts nothing, so only
 * an exception fails it.
 */
package com.gallemex.newcarmode;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, which stands in for the Android device: launches MainActivity
 * as the launcher does, answers the text-to-speech data check as a device that has the data,
 * prints the main screen and saves it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        // The first activity started for a result is taken to be the voice-data check.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // Pause and resume run the screen's resume path again now that the check has passed.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        for (Button button : new Button[]{activity.ibtPlayPause, activity.ibtSettings, activity.ibtRate, activity.ibtLog}) {
            System.out.println("[" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup, so its size is non-zero; createBitmap would
        // throw on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
