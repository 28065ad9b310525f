/*
 * Drives a camera screen that takes a photo or picks a gallery image, crops it to the on-screen
 * mask, runs math OCR on it and opens the result screen on success. A take goes from onTakeClick
 * through cameraView.takePicture to captureCallback, which pauses the preview and runs
 * cropAndRecognize on a background thread; a gallery pick goes through the storage permission,
 * CropHelper and onActivityResult, then decodes the cropped cache file on a background thread.
 * Both paths meet in recognizeBitmap, whose onResult posts message 101 or 102 to MessageHandler,
 * which ends the busy state and updates the UI. The fields isRecognizing, hasNetwork,
 * remainingCount and currentMode together decide the take button's look in updateTakeButton, and
 * reward-ad callbacks from AdManager add takes to TakePictureCounter.
 */
package com.cyvotor.calculator.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.TakePictureCounter;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.ocr.MathOcrTask;
import com.cyvotor.calculator.model.TextDetectionResult;
import com.cyvotor.calculator.ui.activity.CalculatorResultActivity;
import com.cyvotor.calculator.ui.activity.MainActivity;
import com.cyvotor.calculator.ui.camera.CameraView;
import com.cyvotor.calculator.ui.click.ThrottledClickListener;
import com.cyvotor.calculator.ui.crop.CropHelper;
import com.cyvotor.calculator.ui.dialog.CommPromptDialog;
import com.cyvotor.calculator.ui.dialog.CustomProgressDialog;
import com.cyvotor.calculator.ui.widget.CropMaskView;
import com.cyvotor.calculator.ui.widget.PickerLayout;
import com.cyvotor.calculator.ui.widget.PickerLayout.ItemType;
import com.cyvotor.calculator.util.ImageEncoder;
import com.cyvotor.calculator.util.ToastUtils;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.NetworkUtils;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.permission.SdCardUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;

/**
 * Fragment of camera vision.
 */
public class CameraVisionFragment extends BaseFragment
        implements AdManager.AdListener, MathOcrTask.ResultCallback,
        PickerLayout.OnItemSelectedListener {

    /**
     * Changes hasNetwork only when the connectivity check disagrees with the cached value, so
     * broadcasts that report no change leave the button alone; it is registered in onViewCreated
     * and unregistered in onDestroyView.
     */
    public class NetworkStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasNetwork != NetworkUtils.isConnected()) {
                hasNetwork = !hasNetwork;
                updateTakeButton();
            }
        }
    }

    private CameraView cameraView;
    private CropMaskView cropMaskView;
    private ImageView takeButton;
    private TextView takeCountView;
    private ImageView albumView;
    private TextView hintView;
    private PickerLayout pickerLayout;
    private View rewardAdView;
    /**
     * Both rationale dialogs are built on first use and then reused, and each show method returns
     * early while its dialog is already showing, so repeated denials do not stack dialogs.
     */
    private CommPromptDialog galleryPermissionDialog;
    private CommPromptDialog cameraPermissionDialog;

    /**
     * Picks the stats event names and the idle take-button icon; the choice to run OCR in
     * cropAndRecognize reads pickerLayout.getItem() instead of this field.
     */
    private PickerLayout.ItemType currentMode = ItemType.ITEM_MATH;

    /**
     * Cached copy of TakePictureCounter's count, re-read by updateRemainingCount; a value of zero
     * or below turns take and album clicks into reward-ad requests.
     */
    private int remainingCount;
    /**
     * Busy flag set before a capture or cropped-image recognition starts and cleared by
     * MessageHandler, onStop or a failed takePicture; while true, new takes and album picks are
     * ignored and the button shows a spinner.
     */
    private boolean isRecognizing;
    private CustomProgressDialog progressDialog;
    private NetworkStatusReceiver networkStatusReceiver;
    /**
     * A Handler made with no looper argument binds to the looper of the thread that creates it,
     * here the thread constructing the fragment; background recognition posts here so the view
     * updates run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Whatever the message code, the busy state ends and the count is re-read first, so a
            // success also shows the count lowered by consumeTakePicture.
            isRecognizing = false;
            updateTakeButton();
            updateRemainingCount();
            switch (msg.what) {
                // Sent by onResult with a successful TextDetectionResult; its expression items are
                // handed to CalculatorResultActivity.
                case 101:
                    TextDetectionResult result = (TextDetectionResult) msg.obj;
                    CalculatorResultActivity.start(getContext(), result.toExprItems(), "from_camera");
                    break;
                // Codes 102 and 105 are both shown as failures; obj is null when 102 comes from an
                // exception path, and then the null check below picks the generic
                // recognition-failure text.
                case 102:
                case 105:
                    // 摄像头异常尝试不释放，重新预览
                    resumeCamera();
                    hintView.setVisibility(View.VISIBLE);
                    TextDetectionResult fail = (TextDetectionResult) msg.obj;
                    String errorText;
                    // An errorCode of 1 or 0 selects the network-error text; any other code, or a
                    // null result, selects the recognition-failure text.
                    if(fail != null && (fail.errorCode == 1 ||
                            fail.errorCode == 0)) {
                        errorText = AppContext.getContext().getString(R.string.txt_take_network_error);
                    } else {
                        errorText = AppContext.getContext().getString(R.string.hint_recognize_fail);
                    }
                    hintView.setText(errorText);
                    // Any tag other than "tag_no_network" lets clearHint hide this error hint on
                    // the next take or album click.
                    hintView.setTag("tag_math_error");
                    break;
                default:
                    break;
            }
        }
    }

    private MessageHandler messageHandler = new MessageHandler();

    /**
     * Starts true and is re-read in initView; whenever it is false, updateTakeButton disables the
     * button and shows the no-network hint.
     */
    private boolean hasNetwork = true;

    public static CameraVisionFragment newInstance() {
        Bundle args = new Bundle();
        CameraVisionFragment fragment = new CameraVisionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_camera;
    }

    /**
     * captureCallback must be registered on cameraView before any takePicture, because the picture
     * comes back only through it. progressDialog is shown while a reward ad loads and is dismissed
     * by onLoaded or onFailed. The closing updateRemainingCount calls updateTakeButton, so
     * takeButton and hintView have to be found before it.
     */
    @Override
    public void initView(View rootView, Bundle args, Bundle savedInstanceState) {
        cameraView = rootView.findViewById(R.id.camera_view);
        cropMaskView = rootView.findViewById(R.id.maskview);
        hintView = rootView.findViewById(R.id.tv_camera_hint);
        takeCountView = rootView.findViewById(R.id.tv_take_count);

        albumView = rootView.findViewById(R.id.iv_album);
        albumView.setOnClickListener((v) -> onAlbumClick(v));
        rewardAdView = rootView.findViewById(R.id.reward_ad_rl);
        rewardAdView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                onRewardAdClick();
            }
        });

        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        cameraView.addCallback(captureCallback);
        takeButton = rootView.findViewById(R.id.take);
        takeButton.setOnClickListener((v) -> onTakeClick(v));
        pickerLayout = rootView.findViewById(R.id.picker_item);
        pickerLayout.setOnItemSelectedListener(this);

        hasNetwork = NetworkUtils.isConnected();
        updateRemainingCount();
    }


    /**
     * Returning while the camera rationale dialog is up does nothing, so coming back from that
     * dialog does not request the permission again; otherwise the camera is requested only when
     * visible and idle.
     */
    @Override
    public void onVisibleAgain() {
        if(cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            return;
        }
        if(getUserVisibleHint() && !isRecognizing) {
            requestCameraPermission();
        }
        // onLoaded and onFailed act only while progressDialog is showing, so calling this with the
        // dialog hidden plays no video and shows no toast from those callbacks.
        showRewardAd();
        updateRemainingCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop drops the running recognition's callback, so no message will end the busy state.
        isRecognizing = false;
    }

    @Override
    public void onPreviewReady() {
        // Releasing runs on a background thread; stopCamera checks isCameraOpen first and drops
        // any exception.
        stopCameraAsync();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hidden: the preview stops and the hint clears. Shown: a closed camera is opened through
        // the permission path, an open one just restarts its preview.
        if(!isVisibleToUser) {
            pauseCamera();
            clearHint();
        } else {
            if(!cameraView.isCameraOpen()) {
                requestCameraPermission();
            } else {
                resumeCamera();
            }
        }
    }
    /**
     * Same guards as a take: ignored while busy, and with no takes left it asks for a reward ad
     * instead of opening the gallery.
     */
    private void onAlbumClick(View v) {
        if(isRecognizing) {
            return;
        }

        if(isCountExhausted()) {
            onRewardAdClick();
            return;
        }
        clearHint();
        requestStoragePermission();
    }

    /**
     * The guards run in order (busy, permission, camera open, takes left), and only after all pass
     * is the busy flag set and the spinner shown; the picture then arrives at
     * captureCallback.onPictureTaken.
     */
    private void onTakeClick(View v) {
        if(isRecognizing) {
            return;
        }
        if(!hasCameraPermission()) {
            requestCameraPermission();
            return;
        }
        if(!cameraView.isCameraOpen()) {
            requestCameraPermission();
            return;
        }
        if(isCountExhausted()) {
            onRewardAdClick();
            return;
        }
        isRecognizing = true;
        updateTakeButton();
        clearHint();
        try {
            cameraView.takePicture();
        } catch (IllegalStateException ex) {
            // The camera closed meanwhile: nothing comes back, so the button is freed here.
            isRecognizing = false;
            updateTakeButton();
        }
    }

    /**
     * Does nothing until AdManager is initialized. A ready video plays at once; otherwise the
     * progress dialog shows and an ad is requested, and onLoaded then plays it or onFailed shows a
     * toast, both dismissing the dialog.
     */
    private void onRewardAdClick() {
        if (!AdManager.getInstance().isInitialized()) {
            return;
        }
        if (AdManager.getInstance().hasIncentiveVideo()) {
            showRewardVideo();
        } else {
            progressDialog.show();
            showRewardAd();
        }
    }

    private void showRewardVideo() {
        AdManager.getInstance().showIncentiveVideo(getActivity());
    }

    /**
     * onPictureTaken pauses the preview, logs the mode, and moves cropping and OCR off the calling
     * thread; recognizeSafely turns any thrown exception into message 102, so a crash in cropping
     * still ends the busy state through MessageHandler.
     */
    private CameraView.CameraListener captureCallback = new CameraView.CameraListener() {

        @Override
        public void onPictureTaken(final CameraView cameraView, final byte[] bits) {
            pauseCamera();
            String statsName = currentMode == ItemType.ITEM_MATH ?
                    "photo_math_click" : "photo_calorie_click";
            StatsQueue.getInstance().enqueue("photo", statsName, false);

            ThreadUtils.runInBackground(() -> recognizeSafely(cameraView, bits));
        }

        private void recognizeSafely(CameraView cameraView, byte[] bits) {
            try {
                cropAndRecognize(cameraView, bits);
            } catch (Exception e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(102));
            }
        }
    };

    /**
     * Negative counts count as exhausted too, not only zero.
     */
    protected boolean isCountExhausted() {
        return remainingCount <= 0;
    }

    /**
     * Without storage permission it returns at once and the album icon keeps its image; the media
     * query runs in the background and the bitmap is posted to the main thread.
     */
    public void loadLatestThumbnail() {
        if(!hasStoragePermission()) {
            return;
        }
        ThreadUtils.runInBackground(() -> loadThumbnail());
    }

    private void loadThumbnail() {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            // A null or non-numeric id makes Long.parseLong throw NumberFormatException; the catch
            // below then leaves the album icon unchanged.
            String imageId = ImageEncoder.getLatestImageId(getContext());
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver,
                    Long.parseLong(imageId),
                    MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
            ThreadUtils.runOnMainThread(() -> showThumbnail(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap arrives after a background query, so a null bitmap or a fragment that is no
     * longer active is skipped.
     */
    private void showThumbnail(final Bitmap bitmap) {
        if(bitmap != null &&
                isActive()) {
            albumView.setImageBitmap(bitmap);
        }
    }

    private void refreshCount() {
        updateTakeButton();
        takeCountView.setText(String.valueOf(remainingCount));
    }

    /**
     * The grant is stored in TakePictureCounter first and the count is then re-read from it, so
     * the UI shows the stored value, not a local increment.
     */
    private void refreshAfterReward() {
        TakePictureCounter.grantTakePictures();
        updateRemainingCount();
    }

    private void updateRemainingCount() {
        remainingCount = TakePictureCounter.getTakePictureCount();
        refreshCount();
    }

    protected void showRewardAd() {
        if (AdManager.getInstance().isInitialized()) {
            AdManager.getInstance().showRewardAd(getActivity(), "key_incentive_video", this);
        } else {
            onFailed();
        }
    }
    @Override
    public void onRewarded() {
        Logger.debug("onRewarded");
        refreshAfterReward();
    }

    /**
     * Plays the video only if the progress dialog is showing, which happens only after
     * onRewardAdClick asked for an ad.
     */
    @Override
    public void onLoaded() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            showRewardVideo();
        }
    }

    /**
     * Same gate as onLoaded: the toast appears only for a load the user asked for through
     * onRewardAdClick.
     */
    @Override
    public void onFailed() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            ToastUtils.show(R.string.no_rewarded_ads_hint, Toast.LENGTH_SHORT);
        }
    }

    private boolean hasCameraPermission() {
        return checkPermission(Manifest.permission.CAMERA);
    }

    private boolean hasStoragePermission() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Uses the application context, so the check works even when the fragment has no host.
     */
    protected boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request 1001 comes from requestCameraPermission and 1002 from requestStoragePermission.
     * Granted camera starts it and granted storage opens the gallery. When denied, the settings
     * dialog is offered if the system would no longer show its own prompt; otherwise a camera
     * denial switches to the calculator tab, while a storage denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(!isActive()) {
            return;
        }
        if(1001 == requestCode) {
            if(hasCameraPermission()) {
                StatsQueue.getInstance().enqueue("photo",
                        "photo_camera_permission_open", false);
                startCamera();
            } else {
                if(getActivity() == null) {
                    return;
                }
                // shouldShowRequestPermissionRationale returns false after a denial with "don't
                // ask again", which is when only the app settings can grant the permission.
                boolean isNeedShowSetting = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA);
                if(isNeedShowSetting) {
                    showCameraPermissionRationale();
                } else {
                    StatsQueue.getInstance().enqueue("photo",
                            "photo_camera_permission_cancel", false);
                    returnToMain();
                }
            }
        } else if(1002 == requestCode) {
            if(hasStoragePermission()) {
                StatsQueue.getInstance().enqueue("photo",
                        "photo_gallery_permission_open", false);
                openGallery();
            } else {
                if(getActivity() == null) {
                    return;
                }
                boolean isNeedShowSetting = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(isNeedShowSetting) {
                    showGalleryPermissionRationale();
                } else {
                    StatsQueue.getInstance().enqueue("photo",
                            "photo_gallery_permission_cancel", false);
                }
            }
        }
    }

    /**
     * The app name fills both format arguments of the description. The dialog cannot be cancelled
     * by touch or back, so one of its two buttons must close it, and it is not shown while the
     * activity is finishing.
     */
    private void showGalleryPermissionRationale() {
        if(galleryPermissionDialog == null) {
            galleryPermissionDialog = new CommPromptDialog.Builder(getActivity())
                    .setTitle(getString(R.string.sdcard_permission_confirmation))
                    .setDesc(String.format(getString(R.string.sdcard_permission_not_granted),
                            getString(R.string.app_name), getString(R.string.app_name)))
                    .setCancelText(getString(R.string.dialog_cancel))
                    .setOkText(getString(R.string.go_set_permission))
                    .setCancelable(false)
                    .setCancelListener((dialog , v) -> onGalleryRationaleCancel(dialog, v))
                    .setOkListener((dialog, v) -> onGalleryRationaleSettings(dialog, v))
                    .create();
        }
        if(galleryPermissionDialog.isShowing()) {
            return;
        }
        if(getActivity() != null
                && !getActivity().isFinishing()) {
            StatsQueue.getInstance().enqueue("photo",
                    "photo_gallery_permission_deny_show", false);
            galleryPermissionDialog.show();
        }
    }

    /**
     * Only logs and closes the dialog; the storage permission stays denied and the album stays
     * closed.
     */
    private static void onGalleryRationaleCancel(Dialog dialog, View v) {
        StatsQueue.getInstance().enqueue("photo",
                "photo_gallery_permission_deny_cancel", false);
        dialog.dismiss();
    }

    private void onGalleryRationaleSettings(Dialog dialog, View v) {
        dialog.dismiss();
        StatsQueue.getInstance().enqueue("photo",
                "photo_gallery_permission_deny_setting", false);
        SdCardUtils.openSettings(getActivity());
    }

    private void showCameraPermissionRationale() {
        if(cameraPermissionDialog == null) {
            cameraPermissionDialog = new CommPromptDialog.Builder(getActivity())
                    .setTitle(getString(R.string.camera_permission_confirmation))
                    .setDesc(String.format(getString(R.string.camera_permission_not_granted),
                            getString(R.string.app_name), getString(R.string.app_name)))
                    .setCancelText(getString(R.string.dialog_cancel))
                    .setOkText(getString(R.string.go_set_permission))
                    .setCancelable(false)
                    .setCancelListener((dialog , v) -> onCameraRationaleCancel(dialog, v))
                    .setOkListener((dialog, v) -> onCameraRationaleSettings(dialog, v))
                    .create();
        }
        if(cameraPermissionDialog.isShowing()) {
            return;
        }
        if(getActivity() != null
                && !getActivity().isFinishing()) {
            StatsQueue.getInstance().enqueue("photo",
                    "photo_camera_permission_deny_show", false);
            cameraPermissionDialog.show();
        }
    }

    /**
     * Declining leaves no camera, so the host MainActivity is switched to its calculator tab.
     */
    private void onCameraRationaleCancel(Dialog dialog, View v) {
        dialog.dismiss();
        StatsQueue.getInstance().enqueue("photo",
                "photo_camera_permission_deny_cancel", false);

        returnToMain();
    }

    private void onCameraRationaleSettings(Dialog dialog, View v) {
        dialog.dismiss();
        StatsQueue.getInstance().enqueue("photo",
                "photo_camera_permission_deny_setting", false);
        SdCardUtils.openSettings(getActivity());
    }

    /**
     * Does nothing unless the host activity is a MainActivity.
     */
    private void returnToMain() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.showCalculatorTab();
    }

    /**
     * Errors from recreateCamera are dropped, and the thumbnail load still runs; that load needs
     * storage permission separately.
     */
    private void startCamera() {
        if(!hasCameraPermission()) {
            return;
        }
        try {
            cameraView.recreateCamera();
        } catch (Exception ex) {
        }
        loadLatestThumbnail();
    }

    /**
     * Exceptions from stop and start are dropped so lifecycle calls on a camera that is closed or
     * closing do not crash the screen.
     */
    private void pauseCamera() {
        try {
            cameraView.stop();
        } catch (Exception ex) {
        }
    }

    private void resumeCamera() {
        try {
            cameraView.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Either asks the system with request code 1001, whose answer comes to
     * onRequestPermissionsResult, or, when already granted, opens the camera at once.
     */
    private void requestCameraPermission() {
        Context context = getContext();
        if(context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (getActivity() == null) {
                return;
            }else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        1001);
                StatsQueue.getInstance().enqueue("photo",
                        "photo_camera_permission_show", false);
            }
        } else {
            startCamera();
        }
    }

    /**
     * The picked image comes back to onActivityResult.
     */
    private void openGallery() {
        CropHelper.pickImage(getActivity(), this);
        String statsName = currentMode == ItemType.ITEM_MATH ?
                "photo_math_gallery" : "photo_calorie_gallery";
        StatsQueue.getInstance().enqueue("photo", statsName, false);
    }

    /**
     * Mirrors requestCameraPermission with request code 1002; when already granted, the gallery
     * opens directly.
     */
    private void requestStoragePermission() {
        Context context = getContext();
        if(context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(getActivity() == null) {
                return;
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            StatsQueue.getInstance().enqueue("photo",
                    "photo_gallery_permission_show", false);
        } else {
            openGallery();
        }
    }

    private void stopCameraAsync() {
        ThreadUtils.runInBackground(() -> stopCamera());
    }

    private void stopCamera() {
        try {
            if(cameraView != null && cameraView.isCameraOpen()) {
                cameraView.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the mask rectangle from preview pixels to image pixels with one scale, imageWidth /
     * cameraWidth, on both axes. Example: preview 1080x1920, rotated image width 3024 gives scale
     * 2.8 and imageHeight 5376; a crop region left 90, top 600, width 900, height 300 gives x 252,
     * y 1680, width 2520, height 840. Negative x or y becomes 0 and sizes are capped at the bitmap
     * size, but createBitmap throws IllegalArgumentException if x + width or y + height still
     * exceeds it, and recognizeSafely turns that into message 102.
     */
    private void cropAndRecognize(CameraView cameraView, byte[] bits) {
        BitmapFactory.Options optBounds = new BitmapFactory.Options();
        optBounds.inJustDecodeBounds = true;
        if(bits != null) {
            BitmapFactory.decodeByteArray(bits, 0, bits.length, optBounds);
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap temp = BitmapFactory.decodeByteArray(bits, 0, bits.length, opt);
        if(temp != null) {
            // A landscape decode is turned upright so that its width is the short side before
            // preview coordinates are mapped onto it.
            if (temp.getWidth() > temp.getHeight()) {
                temp = ImageEncoder.rotate(90, temp);
            }
            RectF cropRegion = cropMaskView.getCropRegion();
            int cameraWidth = cameraView.getWidth();
            int cameraHeight = cameraView.getHeight();

            int imageWidth = temp.getWidth();
            // image height scaled to the preview's aspect ratio
            float imageHeight = cameraHeight * 1.0f /
                    cameraWidth * imageWidth;

            int x = new Float(cropRegion.left / cameraWidth * imageWidth).intValue();
            int cropWidth = new Float(cropRegion.width() / cameraWidth * imageWidth).intValue();

            int y = new Float(cropRegion.top / cameraHeight * imageHeight).intValue();
            int cropHeight = new Float(cropRegion.height() / cameraHeight * imageHeight).intValue();

            Bitmap imageUsed = Bitmap.createBitmap(temp,
                    x < 0 ? 0 : x,
                    y < 0 ? 0 : y,
                    cropWidth > temp.getWidth() ? temp.getWidth() : cropWidth,
                    cropHeight > temp.getHeight() ? temp.getHeight() : cropHeight);

            temp.recycle();
            try {
                // This still runs on the background thread; MathOcrTask.run() is called directly,
                // so whatever it does inline finishes before the finally block recycles imageUsed.
                if (pickerLayout.getItem() == ItemType.ITEM_MATH) {
                    recognizeBitmap(imageUsed);
                } else {
                    // No recognition for this mode: the capture ends as a failure.
                    messageHandler.sendMessage(messageHandler.obtainMessage(102));
                }
            }catch (Exception e) {
                messageHandler.sendMessage(messageHandler.obtainMessage(102));
            }finally {
                if(imageUsed != null && !imageUsed.isRecycled()) {
                    imageUsed.recycle();
                }
            }
        } else {
            // Not a picture that decodes: the capture ends as a failure.
            messageHandler.sendMessage(messageHandler.obtainMessage(102));
        }
    }

    /**
     * The crop is written to the "cropped" file in the cache directory, the same file
     * onActivityResult decodes after a successful crop.
     */
    private void cropImage(Uri uri, int outputX) {
        CropHelper.crop(uri, Uri.fromFile(new File(AppContext.getContext().getCacheDir(), "cropped")))
                  .start(getActivity(), this);
    }

    /**
     * A null bitmap, for example from a failed decodeFile, reports through onResult without using
     * up a take or starting OCR.
     */
    private void recognizeBitmap(Bitmap bitmap) {
        if(bitmap == null) {
            TextDetectionResult result = new TextDetectionResult();
            result.success = false;
            onResult(new TextDetectionResult());
            return;
        }
        // Each recognition uses one of the takes.
        TakePictureCounter.consumeTakePicture();
        MathOcrTask mathOcrTask = new MathOcrTask(bitmap);
        // The task reports back to onResult on whatever thread it finishes on; onResult then posts
        // to MessageHandler.
        mathOcrTask.setCallback(this);
        addTask(mathOcrTask);
        mathOcrTask.run();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is no longer active are dropped.
        if(!isActive()) {
            return;
		}
        // A 9162 result with RESULT_OK and a data URI is handled as a picked image; a supported
        // format is sent on to cropping, anything else gets a toast.
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK &&
                data.getData() != null) {
            final Uri uri = data.getData();
            String imagePath = ImageEncoder.getPathFromUri(AppContext.getContext(), uri);
            if(ImageEncoder.isSupportedFormat(imagePath)) {
                cropImage(uri, 2);
            } else {
                // For a value such as "x/y", split gives ["x", "y"] and "y" fills the detailed
                // message; an empty value or one with fewer than two segments gets the generic
                // message.
                if(TextUtils.isEmpty(imagePath) || imagePath.split("/").length < 2) {
                    String notSupportText = AppContext.getContext().getString(
                            R.string.image_format_not_support);
                    ToastUtils.show(notSupportText);
                    return;
                }
                String format = imagePath.split("/")[1];
                String notSupportText = AppContext.getContext().getString(
                        R.string.image_format_detail_not_support, format);
                ToastUtils.show(notSupportText);
            }


        } else if(requestCode == 6709 && resultCode == 404) {
            // isRecognizing was not set on this path, but MessageHandler still resets it and shows
            // the failure hint.
            messageHandler.sendMessage(messageHandler.obtainMessage(102));
        } else if(requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            // The cropped image goes to the same recognition as a photo.
            isRecognizing = true;
            updateTakeButton();
            // The same cache file that cropImage gave as the crop's output; if it cannot be
            // decoded, decodeFile returns null and recognizeBitmap takes its null branch.
            final File cropped = new File(AppContext.getContext().getCacheDir(), "cropped");
            ThreadUtils.runInBackground(() -> {
                try {
                    recognizeBitmap(BitmapFactory.decodeFile(cropped.getPath()));
                } catch (Exception e) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(102));
                }
            });
        }
    }

    @Override
    public void onResult(TextDetectionResult result) {
        // A null or unsuccessful result becomes message 102, with the result, possibly null, as
        // obj for the error-text choice.
        if(result != null && result.success) {
            messageHandler.sendMessage(messageHandler.obtainMessage(101, result));
        } else {
            messageHandler.sendMessage(messageHandler.obtainMessage(102, result));
        }
    }

    @Override
    public void onItemSelected(ItemType itemType) {
    }

    /**
     * Priority: no network overrides everything, even a running recognition; then the busy
     * spinner; then the ad icon when takes are exhausted; else the mode's icon. clearAnimation
     * comes first so the spinner stops whenever the state leaves busy. The no-network branch
     * returns with its hint tagged, so clearHint will not hide it.
     */
    private void updateTakeButton() {
        takeButton.clearAnimation();
        if(!hasNetwork) {
            takeButton.setImageResource(R.drawable.icon_take_no_network);
            takeButton.setEnabled(false);

            hintView.setText(R.string.hint_no_network);
            hintView.setTag("tag_no_network");
            hintView.setVisibility(View.VISIBLE);
            return;
        }
        if (isRecognizing) {
            takeButton.setEnabled(false);
            takeButton.setImageResource(R.drawable.ic_camera_loading);

            hintView.setTag(null);

            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(),R.anim.common_loading_rotate);
            takeButton.startAnimation(operatingAnim);
        } else if (isCountExhausted()) {
            // Show video ad
            takeButton.setEnabled(true);
            takeButton.setImageResource(R.drawable.ic_take_ad);

            hintView.setTag(null);
            clearHint();
        } else {
            if (currentMode == ItemType.ITEM_MATH) {
                takeButton.setEnabled(true);
                takeButton.setImageResource(R.drawable.ic_take_picture);

                hintView.setTag(null);
                clearHint();
            } else {
                takeButton.setEnabled(true);
                takeButton.setImageResource(R.drawable.icon_take_food);
                hintView.setTag(null);
                clearHint();
            }
        }
    }

    private boolean isNetworkHintAbsent() {
        if(hintView == null) {
            return true;
        }
        Object tagObject = hintView.getTag();
        // Every tag set in this file is a String or null, so the CharSequence cast holds for them.
        return tagObject == null ||
                !TextUtils.equals((CharSequence) tagObject, "tag_no_network");
    }

    /**
     * Clear hint
     */
    private void clearHint() {
        // The no-network hint is never hidden here; updateTakeButton replaces it once the network
        // returns. Only a visible hint is hidden, and its tag is reset with it.
        if(!isNetworkHintAbsent()) {
            return;
        }
        if(hintView == null) {
            return;
        }
        if(hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.INVISIBLE);
            hintView.setTag(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Errors during registration are dropped; then hasNetwork changes only when initView runs.
        networkStatusReceiver = new NetworkStatusReceiver();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(networkStatusReceiver, filter);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering happens before super.onDestroyView; the exception that unregisterReceiver
        // throws for a receiver that never got registered is dropped.
        try {
            if(networkStatusReceiver != null) {
                getContext().unregisterReceiver(networkStatusReceiver);
            }
        } catch (Exception ex) {
        }
        super.onDestroyView();
    }
}
