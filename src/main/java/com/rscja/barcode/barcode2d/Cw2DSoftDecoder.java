/*
 * Drives a camera-based 2D barcode reader through a single shared instance. open picks a camera,
 * matches its preview size to the native reader, points the preview at an offscreen texture and
 * initialises the aimer and illumination helper. Each preview frame arrives through a one-shot
 * callback that re-arms itself. That callback forwards the frame to the reader while a single scan
 * or hands-free session is active, and it feeds an averaged brightness to the helper. Decode
 * results come back to DecodeHandler, which turns off aimer and light, builds a BarcodeEntity and
 * passes it to the registered DecodeCallback. The int field state (-1 closed, 0 idle, 1 single
 * scan, 2 hands-free) gates startScan, frame forwarding and result handling, and a delayed task
 * stops the preview after ten quiet seconds.
 */
package com.rscja.barcode.barcode2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.DeviceConfiguration;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.utility.LogUtility;
import com.zebra.adc.decoder.sdc.BarCodeReader;
import com.zebra.adc.decoder.sdc.CwScanner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 2D数据解码
 */
public class Cw2DSoftDecoder extends BarcodeDecoder {
    private BarCodeReader barCodeReader;
    private Camera camera;
    private CwScanner cwScanner;
    private DecodeHandler decodeHandler;
    private DecodeCallback decodeCallback;
    private ErrorHandler errorHandler;
    private PreviewFrameCallback previewCallback;
    private static final int CODE_MAX_LENGTH = 6;
    /**
     * Illumination level passed to the helper when a single scan starts; onDecodeComplete passes 0
     * to turn the light off.
     */
    private int illumLevel;
    /**
     * Offscreen target for the camera preview, so frames flow without any visible view.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Reset at each startScan; onDecodeComplete subtracts it from the current time to report the
     * decode time in milliseconds.
     */
    private long decodeStartTime;
    /**
     * When true, open neither attaches the texture nor starts the preview, and startScan has to
     * start it.
     */
    private static boolean previewTextureDisabled = false;
    /**
     * Tracks whether the camera preview is running so that startPreview and stopPreview are not
     * repeated. It is cleared by the stop-preview task, by stopCurrentScan and by a failed open.
     */
    private boolean previewing;
    private static String TAG = "CW2DSoftDecoder";
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object.
     */
    private static volatile Cw2DSoftDecoder instance = null;
    private static final int STATE_CLOSED = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_HANDS_FREE = 2;
    private static final int STATE_RESERVED_3 = 3;
    private static final int STATE_RESERVED_4 = 4;
    private static final int STATE_RESERVED_5 = 5;
    /**
     * Current mode, using the STATE_ codes above: open and stopScanInternal set 0, startScan sets
     * 1, startHandsFree2 sets 2, and close and stopCurrentScan set -1.
     */
    private int state;
    private Context context;
    /**
     * Set only by startHandsFree2 and cleared by resetHandsFree. While it is true, a successful
     * decode does not call stopDecode, so hands-free decoding continues.
     */
    private boolean handsFree = false;

    void resetHandsFree() {
        this.handsFree = false;
    }

    private boolean isHandsFree2() {
        return this.handsFree;
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * singleton; that thread must have one or construction throws.
     */
    private Handler handler = new Handler();
    /**
     * Stops the camera preview if it is still running. It is posted ten seconds after open and
     * after each decode callback, and startScan cancels it, so the preview only winds down after a
     * quiet period.
     */
    private Runnable stopPreviewTask = new Runnable() {
        public void run() {
            LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "runnable_stoppreview  preview_status=" + Cw2DSoftDecoder.this.previewing);
            if (Cw2DSoftDecoder.this.previewing) {
                Cw2DSoftDecoder.this.camera.stopPreview();
                Cw2DSoftDecoder.this.previewing = false;
            }
        }
    };

    /**
     * Only reached through getInstance; state starts at 0 even though no camera or reader exists
     * until open.
     */
    private Cw2DSoftDecoder() {
        this.barCodeReader = null;
        this.camera = null;
        this.cwScanner = null;
        this.decodeHandler = new DecodeHandler();
        this.decodeCallback = null;
        this.errorHandler = new ErrorHandler();
        this.previewCallback = new PreviewFrameCallback();
        this.illumLevel = 140;
        this.surfaceTexture = new SurfaceTexture(0);
        this.decodeStartTime = System.currentTimeMillis();
        this.previewing = false;
        this.state = 0;
    }

    /**
     * Marks the decoder closed first so that a decode callback arriving during teardown returns
     * early. It then releases the reader, the camera and the helper in that order and clears the
     * open flag. Each step is skipped when its object is already null, so close may be called
     * repeatedly.
     */
    public synchronized void close() {
        this.state = -1;
        if (this.barCodeReader != null) {
            this.stopCurrentScan();
            this.barCodeReader.release();
            this.barCodeReader = null;
        }

        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }

        if (this.cwScanner != null) {
            this.cwScanner.deinit();
            this.cwScanner = null;
        }

        this.setOpen(false);
        LogUtility.myLogInfo(TAG, "close()");
    }

    /**
     * Returns true at once when already open and false for a null context. Otherwise it stores the
     * context before calling activateLicense, which reads it, then opens the reader and the camera
     * on the same index. Any failure after that point releases the reader and the camera through
     * releaseAfterFailedOpen and returns false.
     */
    public synchronized boolean open(Context context) {
        if (isOpen()) {
            LogUtility.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        } else {
            LogUtility.myLogInfo(TAG, "open()");
            if (context == null) {
                return false;
            } else {
                this.state = 0;
                this.cwScanner = new CwScanner();
                this.context = context;

                try {
                    this.activateLicense();

                    // The camera index follows the camera count: none or one gives 0, two gives 1,
                    // and three or more gives 2.
                    int index = Camera.getNumberOfCameras();
                    LogUtility.myLogInfo(TAG, "[open] all bcr Number1=" + index);
                    if (index <= 2) {
                        if (index > 1) {
                            index = 1;
                        } else {
                            index = 0;
                        }
                    } else {
                        index = 2;
                    }

                    this.barCodeReader = BarCodeReader.open(index, context);
                    if (this.barCodeReader == null) {
                        LogUtility.myLogErr(TAG, "BarCodeReader.open failed, open back-facing camera failed");
                        return false;
                    } else {
                        this.camera = Camera.open(index);
                        if (this.camera == null) {
                            LogUtility.myLogErr(TAG, "cameraZ == null");
                            this.releaseAfterFailedOpen();
                            return false;
                        } else {

                            this.barCodeReader.setDecodeCallback(this.decodeHandler);
                            this.barCodeReader.setErrorCallback(this.errorHandler);
                            Camera.Parameters parameters = this.camera.getParameters();
                            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

                            // Picks the supported preview size whose pixel count is closest to the
                            // product of reader properties 4 and 5; because the test is <=, a
                            // later size wins a tie. Example: with a target of 307200 and sizes
                            // 1280x720 (diff 614400) and 640x480 (diff 0), 640x480 is chosen. If
                            // no size comes within 1000000 pixels, sz stays -1, sizes.get throws,
                            // and the catch below fails the open.
                            final int BASE = 1000000;
                            int lcommon = barCodeReader.getNumProperty(4) * barCodeReader.getNumProperty(5);
                            int diff = BASE;
                            int sz = -1;
                            for (int i = 0; i < sizes.size(); i++) {
                                int lcamera = sizes.get(i).width * sizes.get(i).height;
                                int absol = Math.abs(lcamera - lcommon);
                                if (absol <= diff) {
                                    diff = absol;
                                    sz = i;
                                }
                            }

                            LogUtility.myLogErr(TAG, "Width: " + sizes.get(sz).width + "height : " + sizes.get(sz).height);
                            parameters.setPreviewSize(sizes.get(sz).width, sizes.get(sz).height);
                            // Reader and camera are given the same size, since the reader is later
                            // fed raw camera frames through sendImageData.
                            barCodeReader.setPreviewSize(sizes.get(sz).width, sizes.get(sz).height);

                            // NV21 puts the luminance plane first, and the brightness average in
                            // onPreviewFrame reads that plane.
                            parameters.setPreviewFormat(ImageFormat.NV21);
                            this.camera.setParameters(parameters);
                            this.camera.setDisplayOrientation(90);
                            if (!previewTextureDisabled) {
                                try {
                                    // An IOException here is only printed; open goes on and can
                                    // still report success.
                                    this.camera.setPreviewTexture(surfaceTexture);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Starts the preview once at open so that frames begin flowing;
                                // the stop-preview task shuts it again after ten seconds unless a
                                // scan starts first.
                                this.camera.setOneShotPreviewCallback(this.previewCallback);
                                if (!this.previewing) {
                                    this.camera.startPreview();
                                    this.previewing = true;
                                    handler.postDelayed(stopPreviewTask, 10000L);
                                    LogUtility.myLogDebug("cgq", "startPreview1 ");
                                }
                            }

                            // The helper is initialised last, after the camera setup has
                            // succeeded.
                            this.cwScanner.init();
                            LogUtility.myLogErr(TAG, "open  ok()");
                            this.setOpen(true);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    LogUtility.myLogErr(TAG, "OnResume: " + e);
                    this.releaseAfterFailedOpen();
                    return false;
                }
            }
        }
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    /**
     * Passes the pair to the reader unchanged. Only a reader return value of 0 counts as success,
     * and false is also returned when no reader is open.
     */
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility.myLogDebug(TAG, "setParameter  paramNum=" + paramNum + "  paramVal=" + paramVal);
        if (this.barCodeReader != null) {
            int ret = this.barCodeReader.setParameter(paramNum, paramVal);
            if (ret == 0) {
                LogUtility.myLogDebug(TAG, "setParameter()  success");
                return true;
            }

            LogUtility.myLogDebug(TAG, "setParameter()  fail");
        }

        return false;
    }

    /**
     * Accepts 1 to 10 and writes the value times ten to reader parameter 136, so 3 becomes 30. Any
     * other value throws even when no reader exists, while a valid value with no reader is
     * dropped.
     */
    public void setTimeOut(int timeOut) {
        LogUtility.myLogDebug(TAG, "setTimeOut() timeOut= " + timeOut);
        if (timeOut >= 1 && timeOut <= 10) {
            if (this.barCodeReader != null) {
                this.barCodeReader.setParameter(136, timeOut * 10);
            }

        } else {
            throw new IllegalArgumentException("invalid argument!");
        }
    }

    /**
     * Allowed only from state 0 with an open reader, so a second call during a scan returns false.
     * It switches on aimer and light and cancels the pending stop-preview so the preview cannot
     * stop mid-scan. It then re-arms the one-shot frame callback and restarts the preview if
     * needed before calling startDecode. State becomes 1 only after startDecode returns, so on an
     * exception stopScanInternal finds state 0 and returns without calling the reader.
     */
    public boolean startScan() {
        if (barCodeReader == null) {
            LogUtility.myLogInfo(TAG, "startScan()  bcr==null");
            return false;
        } else if (this.state != 0) {
            LogUtility.myLogInfo(TAG, "扫描中 startScan()  state" + this.state);
            return false;
        } else {
            LogUtility.myLogDebug(TAG, "cw startScan()");
            this.decodeStartTime = System.currentTimeMillis();
            cwScanner.aimerEnable(true);
            cwScanner.illumEnable(this.illumLevel);

            LogUtility.myLogInfo(TAG, "startScan()  handler_stoppreview.removeCallbacks(runnable_stoppreview)");
            this.handler.removeCallbacks(this.stopPreviewTask);
            try {
                this.camera.setOneShotPreviewCallback(this.previewCallback);
                if (!this.previewing) {
                    this.camera.startPreview();
                    this.previewing = true;
                }
                barCodeReader.startDecode();
                this.state = 1;
                return true;
            } catch (Exception e) {
                this.stopScanInternal();
                LogUtility.myLogErr(TAG, "startScan ex: " + e.toString());
                return false;
            }
        }
    }

    /**
     * Only logs when no reader is open; otherwise stopScanInternal ends whichever single scan or
     * hands-free session is running.
     */
    public void stopScan() {
        LogUtility.myLogDebug(TAG, "bcr.stopDecode()");
        if (this.barCodeReader == null) {
            LogUtility.myLogInfo(TAG, "stopScan()  bcr==null");
        } else {
            this.stopScanInternal();
        }
    }

    /**
     * Sets state -1 so that later decode callbacks are ignored. It stops decoding only when a
     * single scan or hands-free session was running, and stops the preview if it is running.
     */
    private void stopCurrentScan() {
        int originState = this.state;
        this.state = -1;
        if (originState == 1 || originState == 2) {
            this.barCodeReader.stopDecode();
        }

        if (this.previewing) {
            this.camera.stopPreview();
            this.previewing = false;
        }
    }

    /**
     * The lock is taken only while no instance exists, and the second check inside it stops two
     * threads from both constructing one.
     */
    public static Cw2DSoftDecoder getInstance() {
        if (instance == null) {
            synchronized (Cw2DSoftDecoder.class) {
                if (instance == null) {
                    instance = new Cw2DSoftDecoder();
                }
            }
        }

        return instance;
    }

    /**
     * Undoes a partial open: it cancels the stop-preview task, clears the preview flag, and
     * releases the reader and the camera when present.
     */
    private void releaseAfterFailedOpen() {
        this.handler.removeCallbacks(this.stopPreviewTask);
        this.previewing = false;
        if (this.barCodeReader != null) {
            this.barCodeReader.release();
            this.barCodeReader = null;
        }
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    private void ignoreParam(int value) {
    }

    /**
     * Returns the state it found. State -1 is left unchanged and returned. States 1 and 2 become 0
     * and stop decoding, with 2 also clearing handsFree. Any other state is set to 0, and 0 is
     * returned without calling the reader.
     */
    private int stopScanInternal() {
        int originState = this.state;
        if (this.state == -1) {
            return originState;
        } else {
            this.state = 0;
            switch (originState) {
                case 1:
                    break;
                case 2:
                    this.resetHandsFree();
                    break;
                default:
                    return 0;
            }
            this.barCodeReader.stopDecode();

            return originState;
        }
    }

    static {
        // Loads the four native libraries once, with the class, and only when the device
        // configuration flag is set; otherwise no library is loaded here.
        if (DeviceConfiguration.isLoadLibrary) {
            LogUtility.myLogInfo(TAG, "IAL  library");
            System.loadLibrary("IAC");
            System.loadLibrary("SDC");
            System.loadLibrary("sdcbarcodereaderCam");
            System.loadLibrary("CwScanner");
        } else {
            LogUtility.myLogInfo(TAG, "不加载so");
        }

    }

    /**
     * Needs a context, so it only logs until open has stored one. It initialises the reader's
     * license manager, and sends a license request only when no valid license is found.
     */
    public void activateLicense() {
        if (this.context == null) {
            LogUtility.myLogInfo(TAG, "activateLicense == null");
        } else {
            BarCodeReader.initializeLicenseManager("<LICENSE_KEY>", this.context);
            if (!BarCodeReader.isThereAValidLicense(this.context)) {
                BarCodeReader.sendLicenseRequestToLicenseManager(this.context);
            }
        }

    }

    /**
     * Has the same preconditions as startScan. State 2 and handsFree are set before decoding
     * starts, so frames reach the reader at once. A non-zero return from startHandsFreeDecode
     * rolls both back through stopScanInternal and returns false. Aimer and light are not switched
     * on here.
     */
    public boolean startHandsFree2() {
        if (barCodeReader == null) {
            LogUtility.myLogInfo(TAG, "startScan()  bcr==null");
            return false;
        } else if (this.state != 0) {
            LogUtility.myLogInfo(TAG, "扫描中 startScan()  state=" + this.state);
            return false;
        } else {
            this.handsFree = true;
            this.state = 2;
            LogUtility.myLogDebug(TAG, "startHandsFree()");
            if (barCodeReader != null && this.camera != null) {
                this.camera.setOneShotPreviewCallback(this.previewCallback);
                this.camera.startPreview();
                int ret = this.barCodeReader.startHandsFreeDecode(7);
                LogUtility.myLogDebug(TAG, "startHandsFree ret= " + ret);
                if (ret == 0) {
                    return true;
                } else {
                    this.stopScanInternal();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Always returns true; stopScanInternal resets whichever mode is active, including a single
     * scan.
     */
    public boolean stopHandsFree2() {
        LogUtility.myLogDebug(TAG, "stopHandsFree()");
        this.stopScanInternal();
        return true;
    }

    /**
     * Returns the reader's value, or -1 when no reader is open.
     */
    public int getNumParameter(int paramNum) {
        LogUtility.myLogDebug(TAG, "getNumParameter  paramNum=" + paramNum);
        if (this.barCodeReader != null) {
            int value = this.barCodeReader.getNumParameter(paramNum);
            LogUtility.myLogDebug(TAG, "getNumParameter  value=" + value);
            return value;
        } else {
            return -1;
        }
    }

    /**
     * Receives decode results and events from the reader and turns the results into BarcodeEntity
     * objects for decodeCallback.
     */
    class DecodeHandler implements BarCodeReader.DecodeCallback {
        DecodeHandler() {
        }

        /**
         * Ignored entirely once the decoder is closed. Otherwise aimer and light go off, and a
         * single scan returns to idle while hands-free stays in state 2. The length selects the
         * report: a positive length gives data, -1 gives result -1, 0 gives result 0, -3 gives no
         * report, and any other value gives -2. Every such call ends by re-posting the ten-second
         * stop-preview task, and decodeCallback must be set beforehand since it is called with no
         * null check.
         */
        public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
            LogUtility.myLogInfo(Cw2DSoftDecoder.TAG, "onDecodeComplete length=" + length + "  symbology=" + symbology + "  state=-1");
            if (Cw2DSoftDecoder.this.state == -1) {
                return;
            }

            cwScanner.aimerEnable(false);
            cwScanner.illumEnable(0);
            if (Cw2DSoftDecoder.this.state == 1) {
                Cw2DSoftDecoder.this.state = 0;
            }
            int decodeTime = (int) (System.currentTimeMillis() - decodeStartTime);
            LogUtility.myLogInfo(Cw2DSoftDecoder.TAG, "onDecodeComplete decodeTime=" + decodeTime);
            if (length > 0) {

                // In hands-free mode the reader keeps decoding, so stopDecode is skipped.
                if (!isHandsFree2()) {
                    LogUtility.myLogInfo(Cw2DSoftDecoder.TAG, "onDecodeComplete isHandsFree()==false");
                    barCodeReader.stopDecode();
                }

                // For symbology 105, the bytes after a six-byte header are decoded as an image.
                // The caller only receives result code -2 with the decode time, not the data.
                if (symbology == 105) {
                    LogUtility.myLogInfo(Cw2DSoftDecoder.TAG, "onDecodeComplete symbology == 0x69");
                    Bitmap bitmap;
                    if (length > CODE_MAX_LENGTH) {
                        bitmap = BitmapFactory.decodeByteArray(data, CODE_MAX_LENGTH, length - CODE_MAX_LENGTH);
                    } else {
                        bitmap = null;
                    }
                    if (bitmap == null) {
                        LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "Signature Capture : no bitmap");
                    }

                    BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                } else {
                    int index;
                    // Symbology 153 data starts with a two-byte header whose second byte is the
                    // block count. Each block has two skipped bytes, one length byte and that many
                    // data bytes. Example: {x, 2, a, b, 3, 'A', 'B', 'C', c, d, 1, 'Z'} gives
                    // "ABCZ" with length 4.
                    if (symbology == 153 && data.length > 1) {
                        LogUtility.myLogInfo(Cw2DSoftDecoder.TAG, "onDecodeComplete symbology == 0x99");
                        // Concatenate the data blocks that follow the two header bytes
                        byte firstByte = data[0];
                        // This is a signed byte, so a count above 127 is negative and no block is
                        // read.
                        byte blockCount = data[1];
                        byte[] buffer = new byte[data.length];
                        int outLength = 0;
                        index = 2;

                        for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                            // The loop stops on a truncated block header, a length byte above 127
                            // (negative as a signed byte), a block running past the data, or a
                            // copy that would leave no room for the trailing zero.
                            if (index + 3 > data.length) {
                                break;
                            }
                            ++index;
                            ++index;
                            byte blockLength = data[index++];
                            int srcPos = index;
                            byte copyLength = blockLength;
                            if (copyLength < 0 || srcPos + copyLength > data.length
                                    || outLength + copyLength >= buffer.length) {
                                break;
                            }
                            System.arraycopy(data, srcPos, buffer, outLength, copyLength);
                            outLength += blockLength;
                            index = index + blockLength;
                        }

                        // Always in bounds, because the check above keeps outLength below
                        // buffer.length.
                        buffer[outLength] = 0;
                        data = buffer;
                        length = outLength;
                    }

                    // Decoded with the platform default charset; the raw bytes are also copied,
                    // cut to exactly length.
                    String result = new String(data, 0, length);
                    BarcodeEntity barcodeEntity = new BarcodeEntity();
                    barcodeEntity.setResultCode(1);
                    barcodeEntity.setBarcodeData(result);
                    barcodeEntity.setDecodeTime(decodeTime);
                    barcodeEntity.setBarcodeBytesData(Arrays.copyOf(data, length));
                    decodeCallback.onDecodeComplete(barcodeEntity);
                }
            } else if (length != -3) {
                if (length == -1) {

                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "decode cancelled");
                    barCodeReader.stopDecode();
                    BarcodeEntity barcodeEntity = new BarcodeEntity(-1, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                } else if (length == 0) {
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "decode timed out");
                    barCodeReader.stopDecode();
                    BarcodeEntity barcodeEntity = new BarcodeEntity(0, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                } else {
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "decode failed");
                    barCodeReader.stopDecode();
                    BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                    decodeCallback.onDecodeComplete(barcodeEntity);
                }
            }


            LogUtility.myLogInfo(Cw2DSoftDecoder.TAG, "onDecodeComplete handler_stoppreview.postDelayed(runnable_stoppreview, 10*1000);");
            handler.postDelayed(stopPreviewTask, 10 * 1000);
        }

        public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
            // Events are only logged here; none changes state or reaches decodeCallback. Unmatched
            // codes that contain every bit of 0x91000010 are logged the same way as that code.
            switch (event) {
                case 0x91000002:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "License feed file generated. Please upload the file to the local license server to generate the license file");
                    break;
                case 0x91000004:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "License file corrupt");
                    break;
                default:
                    if ((event & 0x91000010) == 0x91000010) {
                        LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "License for demo mode");
                    } else {
                        LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "Unknown Event");
                    }
                    break;
                case 0x91000008:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "License file expired");
                    break;
                case 0:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "License acquired successfully");
                    break;
                case 0x91000010:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "License for demo mode");
                    break;
                case 6:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "BarCodeReader.BCRDR_EVENT_MOTION_DETECTED");
                    break;
                case 7:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "BarCodeReader.BCRDR_EVENT_SCANNER_RESET");
                    break;
                case 5:
                    LogUtility.myLogDebug(Cw2DSoftDecoder.TAG, "BarCodeReader.BCRDR_EVENT_SCAN_MODE_CHANGED");
            }

        }
    }

    /**
     * Only logs reader errors; no state changes.
     */
    class ErrorHandler implements BarCodeReader.ErrorCallback {
        ErrorHandler() {
        }

        /**
         * Applies focusMode, or the camera's current mode when it is null. It reports false for
         * missing parameters or any exception instead of throwing.
         */
        private boolean setFocusMode(String focusMode) {
            try {
                Camera.Parameters parameters = Cw2DSoftDecoder.this.camera.getParameters();
                if (parameters == null) {
                    return false;
                }
                if (focusMode == null) {
                    focusMode = parameters.getFocusMode();
                }

                parameters.setFocusMode(focusMode);
                Cw2DSoftDecoder.this.camera.setParameters(parameters);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public void onError(int error, BarCodeReader reader) {
            LogUtility.myLogErr(Cw2DSoftDecoder.TAG, "ErrorCallback  error ==" + error);
        }
    }

    /**
     * Handles camera frames; because it is registered as a one-shot callback, it re-registers
     * itself at the end so the next frame arrives too.
     */
    class PreviewFrameCallback implements android.hardware.Camera.PreviewCallback {
        PreviewFrameCallback() {
        }

        public void onPreviewFrame(byte[] data, Camera camera) {
            LogUtility.myLogErr(Cw2DSoftDecoder.TAG, "onPreviewFrame  state ==" + Cw2DSoftDecoder.this.state);
            int light = 0;
            // Frames go to the reader during a single scan and in hands-free.
            if (barCodeReader != null && (state == Cw2DSoftDecoder.STATE_SCANNING
                    || state == Cw2DSoftDecoder.STATE_HANDS_FREE)) {
                barCodeReader.sendImageData(data);
            }
            // Averages every twentieth byte of the first 640x480 bytes, which is the luminance
            // plane of a 640x480 NV21 frame. That gives 15360 samples and a result from 0 to 255;
            // for example, an all-128 plane gives light 128.
            final int wh = 640 * 480;
            final int skip = 20;
            long brightness = 0;
            for (int i = 0; i < wh; i += skip) {
                brightness += data[i] & 0XFF;
            }

            light = (int) (brightness / (wh / skip));
            LogUtility.myLogErr(Cw2DSoftDecoder.TAG, "cameraLight: " + light);
            if (cwScanner != null) {
                // The helper receives the frame, the brightness and the current state code.
                cwScanner.onPreviewFrame(data, light, state);
            }

            // Skipped after close has released the camera, which ends the chain of frame
            // callbacks.
            if (Cw2DSoftDecoder.this.camera != null) {
                Cw2DSoftDecoder.this.camera.setOneShotPreviewCallback(this);
            }
        }
    }
}
