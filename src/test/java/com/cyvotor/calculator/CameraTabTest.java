/*
 * Exercises the camera tab end to end. A photo or album image is a JPEG with drawn text, the
 * fragment sends it to StandInServer for recognition, and the test checks the result screen that
 * starts, the hints shown and the take counter. setUp registers one back camera, grants the camera
 * and storage permissions, starts the server and hosts CameraVisionFragment. take() and
 * resultInput() are the steps the tests share, and a re-enabled take button marks the end of a
 * recognition round.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.TakePictureCounter;
import com.cyvotor.calculator.model.ExprItem;
import com.cyvotor.calculator.ui.activity.CalculatorResultActivity;
import com.cyvotor.calculator.ui.crop.CropImageActivity;
import com.cyvotor.calculator.ui.fragment.CameraVisionFragment;
import com.cyvotor.calculator.ui.widget.MathFormulaView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * JpegCamera is installed as a camera shadow and is fed through JpegCamera.scene before each shot.
 * Native graphics mode lets the test images be drawn and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {
    private Application app;
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private CameraVisionFragment fragment;
    private View cameraView;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = TestApp.reset();
        // Camera index 0 is registered as back-facing, so the camera view has a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started with an empty JSON config; tearDown closes it.
        server = StandInServer.start(new JSONObject());
        fragment = CameraVisionFragment.newInstance();
        // The hint is false while the fragment is attached and becomes true only after the main
        // looper has idled. This way the views exist before the tab counts as visible.
        fragment.setUserVisibleHint(false);
        controller = FragmentHost.open(fragment, null);
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        fragment.setUserVisibleHint(true);
        cameraView = activity.findViewById(R.id.camera_view);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.tv_camera_hint)).getText().toString();
    }

    /**
     * Takes a picture of the scene and waits until the fragment has its answer.
     */
    private void take(String text) throws Exception {
        // The image is sized to the camera view. A null text gives zero bytes, which cannot be
        // read as a picture.
        JpegCamera.scene = text == null ? new byte[0] : TestImages.jpeg(cameraView.getWidth(), cameraView.getHeight(), text);
        activity.findViewById(R.id.take).performClick();
        // Blocks until the take button is enabled again, which happens whether recognition ended
        // in a result or a hint.
        TestApp.waitUntil(() -> activity.findViewById(R.id.take).isEnabled());
    }

    private String resultInput(Intent started) {
        // Fails unless the started intent targets CalculatorResultActivity. The screen is then
        // built from that intent and its input formula text is returned.
        assertEquals(CalculatorResultActivity.class.getName(), started.getComponent().getClassName());
        CalculatorResultActivity screen = Robolectric.buildActivity(CalculatorResultActivity.class, started).setup().get();
        return ((MathFormulaView) screen.findViewById(R.id.math_view_input)).getText();
    }

    @Test
    public void aPhotoOfASumOpensTheResultScreen() throws Exception {
        // Images are sized from this view, so layout must have given it a width.
        assertTrue(cameraView.getWidth() > 0);
        take("2+3");
        Intent started = shadowOf(app).getNextStartedActivity();
        ArrayList<ExprItem> items = started.getParcelableArrayListExtra("expr_items");
        // expr_items carries the raw expression as it was read, and the result screen renders it
        // as "$$2+3$$".
        assertEquals("2+3", items.get(0).getRawExprs().get(0));
        assertEquals("$$2+3$$", resultInput(started));
        // The recognition request the server logged asked for the "simplified" latex format.
        assertEquals("simplified", ((JSONObject) server.records("ocr.jsonl").get(0)).getJSONObject("formats").getString("latex"));
    }

    @Test
    public void anAlbumImageIsCroppedAndRecognised() throws Exception {
        File picture = new File(app.getCacheDir(), "album.jpg");
        // A 600 × 800 JPEG showing "12-5" in the cache directory serves as the album picture.
        Files.write(picture.toPath(), TestImages.jpeg(600, 800, "12-5"));
        activity.findViewById(R.id.iv_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker hands back a file URI, after which the fragment starts CropImageActivity for
        // a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // Idling lets the crop screen load the image before Done is pressed.
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btn_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop activity's result is forwarded to the host activity, so the fragment recognises
        // the cropped image.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        TestApp.waitUntil(() -> activity.findViewById(R.id.take).isEnabled());
        assertEquals("$$12-5$$", resultInput(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void leavingDuringARecognitionFreesTheShutterOnReturn() throws Exception {
        // a server that keeps the OCR answer back until the screen has stopped
        try (ServerSocket held = new ServerSocket(0)) {
            // Port 0 takes any free port. The 20-second timeouts keep a silent app from hanging
            // the test.
            held.setSoTimeout(20000);
            StandInServer.pointAt(held.getLocalPort());
            // Runs on its own thread and accepts connections until one's request line starts with
            // "POST /v3/latex". Any other connection is closed unanswered.
            FutureTask<Socket> ocrRequest = new FutureTask<>(() -> {
                while (true) {
                    Socket socket = held.accept();
                    socket.setSoTimeout(20000);
                    if (new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().startsWith("POST /v3/latex")) {
                        return socket;
                    }
                    socket.close(); // a stats hit
                }
            });
            new Thread(ocrRequest).start();
            JpegCamera.scene = TestImages.jpeg(cameraView.getWidth(), cameraView.getHeight(), "9+9");
            activity.findViewById(R.id.take).performClick();
            // The screen is paused and stopped only once the request is in flight, so the answer
            // arrives while the fragment is stopped.
            TestApp.waitUntil(ocrRequest::isDone);
            controller.pause().stop();
            try (Socket socket = ocrRequest.get()) {
                // The body {"latex":"9+9"} is 15 bytes, which matches Content-Length, and
                // "Connection: close" lets the app end the exchange.
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 15\r\n\r\n{\"latex\":\"9+9\"}").getBytes(StandardCharsets.US_ASCII));
                // the rest of the request, then the app hangs up once it has read the answer
                while (socket.getInputStream().read() != -1) {
                }
            }
        }
        // Back in front, the take button must be enabled and the preview reopened, even though the
        // answer landed while the screen was stopped.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.take).isEnabled());
        assertTrue(((com.cyvotor.calculator.ui.camera.CameraView) cameraView).isCameraOpen());
        // The app is pointed at the normal server again, and a second shot must go through.
        StandInServer.pointAt(server.port);
        take("9+9");
        assertEquals("$$9+9$$", resultInput(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void nothingReadOrNoNetworkShowsItsHintAndThePreviewRuns() throws Exception {
        // A blank scene yields no expression, so the recognise-failed hint shows and the camera
        // stays open.
        take(" ");
        assertEquals(app.getString(R.string.hint_recognize_fail), hint());
        assertTrue(((com.cyvotor.calculator.ui.camera.CameraView) cameraView).isCameraOpen());

        // Zero bytes give the same hint as a blank image.
        take(null);
        assertEquals(app.getString(R.string.hint_recognize_fail), hint());

        // With no active network, a take shows the network error hint instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        take("7");
        assertEquals(app.getString(R.string.txt_take_network_error), hint());
    }

    @Test
    public void usedUpTakesAskForTheRewardVideoWhichGrantsTwoMore() throws Exception {
        // The counter label starts at 2 once AdManager is initialised.
        AdManager.getInstance().init(app);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_take_count)).getText().toString());
        // Each take spends one, even a failed one, so two takes leave 0.
        take(" ");
        take(" ");
        assertEquals(0, TakePictureCounter.getTakePictureCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_take_count)).getText().toString());
        // A click with none left raises the count back to 2 after the main looper idles, and the
        // label follows.
        activity.findViewById(R.id.take).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, TakePictureCounter.getTakePictureCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_take_count)).getText().toString());
    }
}
