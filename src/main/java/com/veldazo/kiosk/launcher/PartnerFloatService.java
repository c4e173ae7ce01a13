/*
 * Runs a service that places a small draggable icon in an overlay window and binds a tap on it to
 * one function chosen by the start intent: toggling the back camera torch or starting a barcode
 * scan. onCreate adds the view. onStartCommand picks a FlashFunction or a BarcodeFunction from the
 * extra_float_menu string, and stops the service once setup is complete if that function's
 * hardware or app is missing. ServiceView's touch handling tells drags from taps: drags move the
 * window, and taps call runBindFunction, which starts or stops the current function. onDestroy
 * stops the function and removes the view.
 */
package com.veldazo.kiosk.launcher;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.veldazo.kiosk.launcher.util.LogMsg;

import java.io.IOException;
import java.io.InputStream;

public class PartnerFloatService extends Service {
    private static final String TAG = "PartnerFloatService";

    /**
     * Window manager that holds the overlay; it is needed again to move and remove mView.
     */
    private WindowManager mWM;
    private ServiceView mView;
    private ServiceFunction mFunction;

    /**
     * Initial window position in pixels; moveViewFromTo also subtracts these values, so the icon
     * stays offset from the finger while dragged.
     */
    private int mDefaultOffsetX = 100;
    private int mDefaultOffsetY = 10;
    /**
     * Extra vertical amount subtracted from the touch point while dragging.
     */
    private int mGAPY = 90;

    /**
     * Index of the chosen function, -1 until onStartCommand picks one; only FUNC_FLASH makes
     * runBindFunction ask for the state.
     */
    private int mSelectedFunction = -1;
    private final int FUNC_FLASH = 0;
    private final int FUNC_BARCODE = 1;

    private Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogMsg.w(TAG, "onCreate()");
        super.onCreate();

        mContext = this;

        mView = new ServiceView(this);
        mView.setBackgroundResource(R.drawable.multi_icon);

        // On Android O and later an app overlay must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_PHONE.
        int dlgType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        // A 120 by 120 pixel window that never takes focus, so key input keeps going to the app
        // below, and that may extend past the screen edges.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(120, 120, dlgType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);

        // With top-left gravity, x and y are measured from the screen's top-left corner, so the
        // icon starts at (100, 10).
        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.x = mDefaultOffsetX;
        params.y = mDefaultOffsetY;

        mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWM.addView(mView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogMsg.w(TAG, "onStartCommand()");

        String func = intent.getStringExtra("extra_float_menu");
        boolean beforeSetup = false;
        // The secure setting user_setup_complete reads 0 until the device's setup has finished;
        // before that, a missing module does not stop the service.
        int val = Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete", 0);
        if (val == 0) {
            beforeSetup = true;
        }
        LogMsg.v(TAG, "function: " + func + ", beforeSetup: " + beforeSetup);

        if ("flash".equals(func)) {
            mSelectedFunction = FUNC_FLASH;
            // A running FlashFunction is kept, so the torch it turned on still goes off on a tap
            // or in onDestroy.
            if (!(mFunction instanceof FlashFunction)) {
                mFunction = new FlashFunction();
            }
        } else if ("barcode".equals(func)) {
            mSelectedFunction = FUNC_BARCODE;
            mFunction = new BarcodeFunction();
        } else {
            LogMsg.i(TAG, "stopSelf()");
            stopSelf();
        }

        // if matched function is not exist, then stop self.
        if (mFunction != null && mFunction.isExistModule() == false && beforeSetup == false) {
            // Stops only when a function was chosen, its module is missing and setup is complete;
            // for example, after setup a device with no back-facing camera that has a flash stops
            // when asked for flash.
            stopSelf();
        }

        LogMsg.v(TAG, "return START_REDELIVER_INTENT");
        // If the process is killed, the service is restarted and this same intent is delivered
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        LogMsg.w(TAG, "onDestroy()");
        super.onDestroy();

        // For FlashFunction this turns the torch off; BarcodeFunction's stopWork does nothing.
        if (mFunction != null) {
            mFunction.stopWork();
        }
        mFunction = null;

        if (mView != null) {
            // The overlay is removed here; otherwise the window would outlive the service.
            mWM.removeView(mView);

            mView = null;
        }
    }

    /**
     * state stays -1 for barcode, so a tap always calls doWork. For flash, getState returns 0
     * while the torch is on, so a tap turns it off, and 1 otherwise, so a tap turns it on.
     */
    private void runBindFunction() {
        int state = -1;

        // check the function state
        if (mSelectedFunction == FUNC_FLASH) {
            state = mFunction.getState();
        }

        // working menu
        if (state == 0) {
            mFunction.stopWork();
        } else {
            mFunction.doWork();
        }
    }

    public class ServiceView extends View {
        /**
         * Minimum movement in pixels on either axis before a touch counts as a drag.
         */
        private final long MOVE_VIEW_GAP = 20;

        /**
         * True from finger down until a move reaches MOVE_VIEW_GAP; if it is still true at finger
         * up, the touch was a tap.
         */
        private boolean mbDoRun = false;
        private float mMoveX = 0, mMoveY = 0;

        public ServiceView(Context context) {
            super(context);
        }

        /**
         * Lays out nothing; the view has no children and shows only its background.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mbDoRun = true;

                mMoveX = event.getRawX();
                mMoveY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getRawX();
                float y = event.getRawY();

                // If x or y moved at least MOVE_VIEW_GAP, then move the view.
                if ((Math.abs(mMoveX - x) >= MOVE_VIEW_GAP) || (Math.abs(mMoveY - y) >= MOVE_VIEW_GAP)) {
                    // Once the touch has dragged, it can no longer fire the function. Example:
                    // down at (300, 400) and a move to (310, 425) gives a y change of 25, which is
                    // at least 20, so the window moves and (310, 425) becomes the new reference
                    // point.
                    mbDoRun = false;
                    moveViewFromTo(x, y);
                    mMoveX = x;
                    mMoveY = y;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clears the reference point; the next ACTION_DOWN sets it again.
                mMoveX = 0;
                mMoveY = 0;

                if (mbDoRun == true) {
                    runBindFunction();
                }
            }

            // Consumes every event, so the view keeps receiving the move and up events of the
            // gesture.
            return true;
        }

        @Override
        public void setBackgroundResource(int resid) {
            super.setBackgroundResource(resid);
        }
    }

    /**
     * Places the window relative to the raw touch point on the screen: for x = 310 and y = 425,
     * the left edge goes to 210 and the top to 325, which is 425 - (10 + 90).
     */
    private void moveViewFromTo(float x, float y) {
        // Reuses the layout params attached by addView in onCreate.
        WindowManager.LayoutParams param = (WindowManager.LayoutParams) mView.getLayoutParams();
        param.x = (int) x - mDefaultOffsetX;
        param.y = (int) y - (mDefaultOffsetY + mGAPY);

        // update position.
        mWM.updateViewLayout(mView, param);
    }

    /**
     * Runs a command and returns what a single read of its standard output yields, at most 128
     * bytes, decoded with the platform charset; trim also strips the unfilled zero bytes of the
     * buffer. The process is then destroyed, which also closes its streams. Returns null if
     * starting the command or reading fails.
     */
    public static String exRunTime(String cmdStr) {
        String ret = "";
        byte[] buffer = new byte[128];
        try {
            Process process = Runtime.getRuntime().exec(cmdStr);
            InputStream inStr = process.getInputStream();
            inStr.read(buffer);
            process.destroy();
            ret = new String(buffer);
            ret = ret.trim();
        } catch (IOException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * One action the icon can trigger: doWork runs on a tap, stopWork runs on a tap while the
     * function is active or when the service is destroyed, isExistModule decides whether the
     * service may keep running, and getState returns 0 for active.
     */
    private abstract class ServiceFunction {
        public abstract void doWork();

        public abstract void stopWork();

        public abstract boolean isExistModule();

        public abstract int getState();
    }

    private class FlashFunction extends ServiceFunction {
        private CameraManager mCameraManager = null;
        /**
         * Set only by initHandler; while it is null, registerTorchCallback delivers callbacks on
         * the calling thread's looper.
         */
        private Handler mHandler = null;
        private String mCameraId = null;
        /**
         * The callback that doWork registered; stopWork unregisters it.
         */
        private CameraManager.TorchCallback mTorchCallback = null;

        /**
         * True after this object has turned the torch on, until it or, while the callback is
         * registered, anything else turns it off; getState maps true to 0 and false to 1.
         */
        public boolean mFlashEnable = false;

        public FlashFunction() {
            super();

            mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        }

        @Override
        public void doWork() {
            try {
                // Looks up the camera again on each tap; if no back-facing camera has a flash, the
                // id is null and nothing happens.
                mCameraId = getCameraId();
                if (mCameraId != null) {
                    // The callback logs torch changes for the selected camera id and keeps
                    // mFlashEnable in step with them; the one of an earlier tap is dropped first.
                    if (mTorchCallback != null) {
                        mCameraManager.unregisterTorchCallback(mTorchCallback);
                    }
                    mTorchCallback = new CameraManager.TorchCallback() {
                        @Override
                        public void onTorchModeUnavailable(String cameraId) {
                            if (TextUtils.equals(cameraId, mCameraId)) {
                            }
                        }

                        @Override
                        public void onTorchModeChanged(String cameraId, boolean enabled) {
                            if (TextUtils.equals(cameraId, mCameraId)) {
                                Log.i("Camera~~", "onTorchModeChanged : " + cameraId + ", " + enabled);
                                mFlashEnable = enabled;
                            }
                        }
                    };
                    mCameraManager.registerTorchCallback(mTorchCallback, mHandler);

                    // doWork sets mFlashEnable only after setTorchMode returns; on
                    // CameraAccessException it is cleared, so getState reports the torch as off.
                    mCameraManager.setTorchMode(mCameraId, true);
                    mFlashEnable = true;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                mFlashEnable = false;
            }
        }

        @Override
        public void stopWork() {
            try {
                // mCameraId is null until doWork has found a camera, so stopping before any doWork
                // does nothing.
                if (mCameraId != null) {
                    mCameraManager.setTorchMode(mCameraId, false);
                    mFlashEnable = false;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // Also on destroy, so no callback outlives the service.
            if (mTorchCallback != null) {
                mCameraManager.unregisterTorchCallback(mTorchCallback);
                mTorchCallback = null;
            }
        }

        /**
         * synchronized so that the HandlerThread and its handler are created only once, even with
         * concurrent callers.
         */
        private synchronized void initHandler() {
            if (mHandler == null) {
                HandlerThread thread = new HandlerThread("ClipFlash", android.os.Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                mHandler = new Handler(thread.getLooper());
            }
        }

        /**
         * Returns the first id in getCameraIdList order whose camera reports a flash and faces
         * back, or null. A missing characteristic counts as no match, so a back camera with no
         * flash entry is skipped.
         */
        private String getCameraId() throws CameraAccessException {
            LogMsg.i(TAG, "getCameraId()");
            String[] ids = mCameraManager.getCameraIdList();
            for (String id : ids) {
                LogMsg.d(TAG, "id: " + id);
                CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                LogMsg.v(TAG, "flashAvailable: " + flashAvailable + ", lensFacing: " + lensFacing);
                // flash is back torch supporting
                if (flashAvailable != null && flashAvailable && lensFacing != null
                        && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    LogMsg.v(TAG, "return id: " + id);
                    return id;
                }
            }

            LogMsg.v(TAG, "return null");
            return null;
        }

        @Override
        public int getState() {
            // 0 means the torch is on, matching runBindFunction's check for state 0.
            return (mFlashEnable == false) ? 1 : 0;
        }

        /**
         * A camera error counts as no flash module instead of escaping from onStartCommand.
         */
        @Override
        public boolean isExistModule() {
            LogMsg.i(TAG, "isExistModule() in FlashFunction");
            try {
                return getCameraId() != null;
            } catch (CameraAccessException e) {
                LogMsg.e(TAG, "return false  CameraAccessException  e: " + e);
                return false;
            }
        }
    }

    /**
     * getPackageInfo serves only as an existence test; NameNotFoundException means the package is
     * not installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Like getCameraId but without the flash check: returns the first back-facing camera id, or
     * null.
     */
    private String getCameraIdSupportingLensBack() throws CameraAccessException {
        LogMsg.i(TAG, "getCameraId()");
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            LogMsg.d(TAG, "id: " + id);
            CameraCharacteristics c = manager.getCameraCharacteristics(id);
            Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
            LogMsg.v(TAG, "lensFacing: " + lensFacing);
            // camera is supporting the back lens facing
            if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                LogMsg.v(TAG, "return id: " + id);
                return id;
            }
        }

        LogMsg.v(TAG, "return null");
        return null;
    }

    /**
     * True if DeviceInfo.isSupportCamera returns true or any back-facing camera is listed.
     */
    private boolean isSupportCamera() {
        boolean supportCamera = com.veldazo.system.hardware.DeviceInfo.isSupportCamera();
        boolean supportCameraLensBack = isSupportCameraLensBack();

        LogMsg.d(TAG, "isSupportCamera() " + " supportCamera: " + supportCamera + ", supportCameraLensBack: "
                + supportCameraLensBack);

        return supportCamera || supportCameraLensBack;
    }

    private boolean isSupportCameraLensBack() {
        LogMsg.i(TAG, "isSupportCameraLensBack()");
        try {
            return getCameraIdSupportingLensBack() != null;
        } catch (CameraAccessException e) {
            LogMsg.e(TAG, "return false  CameraAccessException  e: " + e);
            return false;
        }
    }

    private class BarcodeFunction extends ServiceFunction {

        /**
         * Broadcast action that doWork sends to start a hardware scan.
         */
        public final static String ACTION_KEY_SCAN_PRESS = "kr.co.bluebird.android.barcodeservice.KEY_SCAN_PRESS";
        public final static String ACTION_KEY_SCAN_RELEASE = "kr.co.bluebird.android.barcodeservice.KEY_SCAN_RELEASE";

        public final static String ACTION_CALLBACK_SCANKEY_STATUS = "kr.co.bluebird.android.action.CALLBACK_SCANKEY_STATUS";

        public final static String ACTION_GET_SCANKEY_STATUS = "kr.co.bluebird.android.action.GET_SCANKEY_STATUS";

        public final static String EXTRA_KEY_STATUS = "EXTRA_KEY_STATUS";

        public BarcodeFunction() {
            super();
        }

        /**
         * On API M and later, picks one of three paths. With barcode hardware, it turns the switch
         * on and broadcasts a scan-key press. With a camera and the reader app installed, it
         * launches the app's main activity. Otherwise it uses a customizing RUN action with the
         * skipSetupWizard URI.
         */
        @Override
        public void doWork() {
            boolean bSetupCompleted = false;
            int val = Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete", 0);
            if (val != 0) {
                bSetupCompleted = true;
            }

            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (com.veldazo.system.hardware.DeviceInfo.isSupportBarcode()) {
                    setDataWedge(true);
                    intent.setAction(ACTION_KEY_SCAN_PRESS);
                } else if (isSupportCamera()) {
                    boolean bosReaderinstalled = isAppInstalled("com.veldazo.reader");
                    if (bosReaderinstalled) {
                        ComponentName com = new ComponentName("com.veldazo.reader", "com.veldazo.reader.MainActivity");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.setComponent(com);
                        // NEW_TASK is required because startActivity is called from a service
                        // context, which has no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "ActivityNotFoundException" + e);
                        }
                    } else {
                        intent.setAction("com.veldazo.customizing.action.RUN");
                        intent.setData(Uri.parse("bospro://customizing/skipSetupWizard"));
                    }
                } else {
                    intent.setAction("com.veldazo.customizing.action.RUN");
                    intent.setData(Uri.parse("bospro://customizing/skipSetupWizard"));
                }
            }
            // The same intent object is broadcast on every path, including after the activity
            // launch.
            mContext.sendBroadcast(intent);
        }

        @Override
        public void stopWork() {
        }

        /**
         * Writes the global barcode_enable_switch only when it differs from the requested value, 1
         * for on and 0 for off, and then broadcasts PERIPHERAL_SETTING_CHANGED. If the switch is
         * already 1 and bEnable is true, nothing is written or sent. Writing Settings.Global
         * requires WRITE_SECURE_SETTINGS.
         */
        private void setDataWedge(boolean bEnable) {
            int state = Settings.Global.getInt(mContext.getContentResolver(), "barcode_enable_switch", 0);
            boolean bEnabled = (state == 1);

            if (bEnabled != bEnable) {
                if (bEnable == true) {
                    Settings.Global.putInt(mContext.getContentResolver(), "barcode_enable_switch", 1);
                } else {
                    Settings.Global.putInt(mContext.getContentResolver(), "barcode_enable_switch", 0);
                }

                Intent intent = new Intent("kr.co.bluebird.android.action.PERIPHERAL_SETTING_CHANGED");
                mContext.sendBroadcast(intent);
            }
        }

        /**
         * Checks in the same order as doWork: barcode hardware first, then a camera plus the
         * installed reader app. A camera without the app counts as missing, so after setup the
         * service stops.
         */
        @Override
        public boolean isExistModule() {
            LogMsg.i(TAG, "isExistModule() in BarcodeFunction");
            if (com.veldazo.system.hardware.DeviceInfo.isSupportBarcode() == true) {
                return true;
            } else {
                if (isSupportCamera() == true) {
                    boolean bosReaderinstalled = isAppInstalled("com.veldazo.reader");
                    LogMsg.v(TAG, "bosReaderinstalled: " + bosReaderinstalled);
                    if (bosReaderinstalled) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        @Override
        public int getState() {
            // Always 0; runBindFunction reads the state only for FUNC_FLASH, so this value does
            // not affect barcode taps.
            return 0;
        }
    }
}
