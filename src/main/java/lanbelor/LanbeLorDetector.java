/*
 * Runs pose detection on RGB frames with a TensorFlow Lite model and reports the results to
 * Flutter. start spawns a worker thread that loads the model through initModel, then takes frames
 * that enqueueFrame placed in a capped queue and passes each through detectPose, which turns the
 * bytes into a tensor, runs the interpreter and packs 17 key points and scores into JSON. Results
 * and the init status travel as Handler messages to the main looper, which forwards them over the
 * method channel. stop clears the running flag and interrupts the worker, and the queue is emptied
 * when the loop ends.
 */
package lanbelor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.renreren.weifuture.MainActivity;
import com.renreren.weifuture.data.Point;
import com.renreren.weifuture.model.MoveClient;

import inference.Accelerator;
import inference.FrameData;

import java.nio.Buffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.GpuDelegate;

import io.flutter.plugin.common.MethodChannel;

import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

import app.util.LogUtil;

public class LanbeLorDetector {

    private static String TAG = "LanbeLor";

    /**
     * Asset name handed to FileUtil.loadMappedFile; start swaps in the large model before the
     * worker thread reads it.
     */
    private String modelFileName = "move-net.tflite";

    private Interpreter interpreter;

    /**
     * 0 for the default model and 1 for the large one; passed through to MoveClient.pointProcess.
     */
    private int modelVariant = 0;

    /**
     * Read once after loading and used to size a fresh output buffer for every frame.
     */
    private int[] outputShape;
    /**
     * Model input size, taken from the input tensor; incoming frames must already be exactly this
     * size, because toBitmap does no scaling.
     */
    private int inputWidth;

    private int inputHeight;

    /**
     * Kept so the GPU failure path in initModel can close it before retrying on CPU.
     */
    private GpuDelegate gpuDelegate = null;

    /**
     * Set only after a successful load; until then detectPose returns null.
     */
    private boolean initialized = false;
    /**
     * Loop condition of the worker thread, set just before the thread starts and cleared by stop
     * or by a processing error.
     */
    private boolean running = false;

    private boolean singleFrameMode;


    /**
     * Filled by enqueueFrame on the caller's thread and drained by the worker, with the blocking
     * queue carrying the hand-off between the two threads.
     */
    private final LinkedBlockingQueue<FrameData> frameQueue = new LinkedBlockingQueue<>();

    private Thread inferenceThread;
    /**
     * Read from MainActivity once, at construction; a later change to that static field is not
     * seen here.
     */
    private final MethodChannel flutterChannel = MainActivity.methodChannel;

    /**
     * 将推理完成后信息传到flutter
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so both cases run on the UI thread, where Flutter requires
        // invokeMethod calls to be made, even though the messages are posted from the worker
        // thread.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 100 carries a result JSON string; 101 carries the init status, 1 when loaded
            // and 0 when the model failed to load.
            switch (message.what) {
                case 100: {
                    flutterChannel.invokeMethod("sendLanbelorResToFlutter", (String) message.obj, new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                        }

                        @Override
                        public void error(String errorCode, String errorMsg, Object errorDetail) {
                            LogUtil.error(getTag(), "失败回调呀~errorCode:" + errorCode + " errorMsg:" + errorMsg + " errorDetail:" + ((String) errorDetail));
                        }

                        @Override
                        public void notImplemented() {
                            LogUtil.info(getTag(), "未注册回调呀~notImplemented");
                        }
                    });
                    break;
                }
                case 101: {
                    // The status goes out as the Integer it was posted with, not as a string.
                    flutterChannel.invokeMethod("sendLanbelorInitToFlutter", message.obj, new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            LogUtil.info(getTag(), "模型初始化回调成功：" + ((String) result));
                        }

                        @Override
                        public void error(String errorCode, String errorMsg, Object errorDetail) {
                            LogUtil.error(getTag(), "失败回调呀~errorCode:" + errorCode + " errorMsg:" + errorMsg + " errorDetail:" + ((String) errorDetail));
                        }

                        @Override
                        public void notImplemented() {
                            LogUtil.info(getTag(), "未注册回调呀~notImplemented");
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Frame count and summed latency since the last 50-frame average was logged.
     */
    private int frameCount = 0;
    private long totalLatencyNs = 0;
    /**
     * Latency values are in nanoseconds; the log divides by 1,000,000.
     */
    private long lastLatencyNs = -1;

    private int captureWidth = 1280;
    private int captureHeight = 720;

    private int offsetX = 0;
    private int offsetY = 0;
    private boolean debugEnabled = false;

    private float scoreThreshold = 0.4f;

    /**
     * Latest points from MoveClient; detectPose reads the first 17, so pointProcess must return at
     * least that many.
     */
    private Point[] keyPoints;

    private final MoveClient moveClient = new MoveClient();

    private boolean stopRequested = false;

    /**
     * 接收的图像为RGB格式的byte[],需要转换为可使用的bitmap数据
     */
    private Bitmap toBitmap(byte[] data, int width, int height) {
        // One packed ARGB int per pixel; data must hold at least 3 * width * height bytes in R, G,
        // B order.
        int[] intData = new int[width * height];
        for (int i = 0; i < width * height; i++) {
            // Masking with 0xff undoes signed byte widening, so the byte -1 becomes 255 rather
            // than -1.
            int R = data[3 * i] & 0xff;
            int G = data[3 * i + 1] & 0xff;
            int B = data[3 * i + 2] & 0xff;
            // Alpha is forced to opaque; for bytes 255, 0, 128 the pixel is 0xFFFF0080.
            intData[i] = R << 16 | 0xff000000 | G << 8 | B;
        }
        Bitmap bitmap = Bitmap.createBitmap(intData, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;

    }

    /**
     * Builds the bitmap at the model input size and loads it into a FLOAT32 TensorImage, so pixel
     * values reach the model as floats rather than bytes.
     */
    private TensorImage toTensorImage(byte[] data, int bufferID) {
        Bitmap bitmap = toBitmap(data, inputWidth, inputHeight);
        TensorImage tensorImage = new TensorImage(DataType.FLOAT32);
        tensorImage.load(bitmap);
        return tensorImage;
    }

    // 模型初始化
    public void initModel(Context context, Accelerator accelerator) {
        // Options are built fresh on each call, so the CPU retry starts without the GPU delegate
        // that failed.
        Interpreter.Options options = new Interpreter.Options();
        options.setNumThreads(4);
        switch (accelerator){
            case GPU:
                gpuDelegate = new GpuDelegate();
                options.addDelegate(gpuDelegate);
                break;
            case NNAPI:
                options.setUseNNAPI(true);
                break;
            case CPU:
            default:
                break;
        }
        // The status defaults to 1 and becomes 0 only when a non-GPU load fails.
        Message initMsg = mainHandler.obtainMessage();
        initMsg.what = 101;
        initMsg.obj = 1;
        try {
            interpreter = new Interpreter(FileUtil.loadMappedFile(context, modelFileName), options);
        } catch (Exception e) {
            LogUtil.error(TAG, "初始化模型失败："+e);
            // A GPU failure is retried once on CPU through a recursive call, which sends its own
            // status message; this call then returns without sending one.
            if(accelerator == Accelerator.GPU){
                gpuDelegate.close();
                this.initModel(context,Accelerator.CPU);
                return;
            } else {
                initMsg.obj = 0;
            }
            // With no model there is nothing to detect, so the inference thread ends.
            mainHandler.sendMessage(initMsg);
            this.stop();
            return;
        }
        // Dimensions 1 and 2 of the first input tensor are read as height and width, which matches
        // a [1, H, W, 3] layout.
        inputWidth = interpreter.getInputTensor(0).shape()[2];
        inputHeight = interpreter.getInputTensor(0).shape()[1];
        outputShape = interpreter.getOutputTensor(0).shape();
        mainHandler.sendMessage(initMsg);
        if(!singleFrameMode) {
            this.stop();
        }
        // Set last, after the shape fields that detectPose depends on are filled.
        initialized = true;
    }

    /**
     * 模型推理，并返回携带关键点信息的JSONObject，其中：
     * keyPoints：关键点坐标，包括17个点（x,y）
     * scores：17个点的得分
     * frameIndex:当前帧序号
     * clipWidth、clipHeight、clipOffsetH、clipOffsetW：传入的裁剪信息
     *
     * @param frameIndex  当前帧的frameIndex
     * @param data        RGB格式的byte[]
     * @param clipWidth   （参考）裁剪的宽度
     * @param clipHeight  （参考）裁剪的高度
     * @param clipOffsetW （参考）水平方向偏移的距离
     * @param clipOffsetH （参考）垂直方向偏移的距离
     * @return JSONObject，模型未初始化时为null
     */
    public JSONObject detectPose(int frameIndex, byte[] data, double clipWidth, double clipHeight, double clipOffsetW, double clipOffsetH) throws JSONException {
        if (!initialized) {
            LogUtil.info(TAG,"模型初始化中......");
            return null;
        }
        TensorImage tensorImage = toTensorImage(data, frameIndex);
        // A new fixed-size output buffer for each call, shaped from outputShape.
        TensorBuffer outputContainer = TensorBuffer.createFixedSize(this.outputShape, DataType.FLOAT32);
        JSONArray keyPointArray = new JSONArray();
        JSONArray scoreArray = new JSONArray();
        // Timing starts here, so it covers the interpreter run, point processing and JSON building
        // but not the bitmap conversion.
        long startTs = SystemClock.elapsedRealtimeNanos();
        // rewind resets the output buffer's position so the interpreter writes from its start; the
        // Buffer cast keeps the call bound to Buffer.rewind, which exists on every Java version.
        interpreter.run(tensorImage.getBuffer(), ((Buffer) outputContainer.getBuffer()).rewind());
        float[] floatArray = outputContainer.getFloatArray();
        keyPoints = moveClient.pointProcess(floatArray, outputContainer.getShape()[3], outputContainer.getShape()[2], modelVariant, false);
        // Exactly 17 points are emitted per frame, each as an [x, y] array, with its score at the
        // same index in scores.
        for (int i = 0; i < 17; i++) {
            JSONArray pointArray = new JSONArray();
            double x = keyPoints[i].x;
            double y = keyPoints[i].y;
            scoreArray.put(keyPoints[i].score);
            pointArray.put(x);
            pointArray.put(y);
            keyPointArray.put(pointArray);
        }
        lastLatencyNs = SystemClock.elapsedRealtimeNanos() - startTs;
        frameCount += 1;
        totalLatencyNs += lastLatencyNs;
        // Every 50 frames the mean is logged and both counters reset; a total of 1,000,000,000 ns
        // gives 1e9 / 1e6 / 50 = 20 ms.
        if (frameCount == 50) {
            LogUtil.info(TAG, "模型推理50次，平均耗时 " + totalLatencyNs / 1000000f / frameCount + " ms");
            frameCount = 0;
            totalLatencyNs = 0;
        }
        JSONObject data1 = new JSONObject();
        data1.put("frameIndex", frameIndex);
        data1.put("keyPoints", keyPointArray);
        data1.put("scores", scoreArray);
        data1.put("clipWidth", clipWidth);
        data1.put("clipHeight", clipHeight);
        data1.put("clipOffsetW", clipOffsetW);
        data1.put("clipOffsetH", clipOffsetH);
        return data1;
    }

    /**
     * 把图像、帧序号及裁剪信息放入队列中，供inferenceThread消费
     */
    public void enqueueFrame(int frameIndex, byte[] data, double clipWidth, double clipHeight, double clipOffsetW, double clipOffsetH) {
        try {
            // Once six frames are queued, further frames are dropped; put itself does not wait,
            // because the queue has no set capacity.
            if(frameQueue.size()<=5){
                frameQueue.put(new FrameData(frameIndex, data, clipWidth, clipHeight, clipOffsetW, clipOffsetH));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启线程，循环从队列中取出数据，并进行推理处理
     *
     * @param context
     * @param mode               为1时以singleFrameMode运行
     * @param useLargeModel      是否使用move-net-large模型
     */
    public void start(Context context, int mode,boolean useLargeModel) {
        // A second start while the worker runs is refused, so there is one worker thread per
        // detector.
        if (running) {
            LogUtil.error(TAG, "moveNet图像推理线程启动已启动！");
            return;
        }
        this.singleFrameMode = mode == 1;
        // The model choice is made before the thread starts, because initModel on that thread
        // reads modelFileName.
        if(useLargeModel){
            modelFileName = "move-net-large.tflite";
            modelVariant = 1;
        }
        inferenceThread = new Thread("lanbeLor-thread") {
            @Override
            public void run() {
                // The model loads on the worker thread, so mapping the file and creating the
                // interpreter happen off the caller's thread and on the same thread that runs
                // inference.
                initModel(context, Accelerator.GPU);
                LogUtil.info(getTag(), "=====moveNet图像推理线程 启动..." + singleFrameMode);
                while (running) {
                    if (Thread.interrupted())
                        break;
                    try {
                        // take is reached only when a frame is queued, so it returns at once; an
                        // interrupt is noticed by the check at the top of the loop.
                        if (frameQueue.size() > 0) {
                            FrameData frame = frameQueue.take();
                            JSONObject jsonResult = detectPose(frame.getIndex(), frame.getData(), frame.getClipWidth(), frame.getClipHeight(), frame.getClipOffsetW(), frame.getClipOffsetH());
                            Message message = mainHandler.obtainMessage();
                            message.what = 100;
                            message.obj = jsonResult.toString();
                            mainHandler.sendMessage(message);
                        }
                    } catch (InterruptedException | JSONException e) {
                        LogUtil.error(getTag(), "==========图像数据处理 失败");
                        e.printStackTrace();
                        running = false;
                        break;
                    }
                }
                // Leftover frames are dropped so the next start begins with an empty queue.
                frameQueue.clear();
            }
        };
        // running is set before the thread starts, so the loop condition holds when the worker
        // reaches it.
        running = true;
        inferenceThread.start();
    }

    /**
     * 停止线程
     */
    public void stop() {
        // File name and variant go back to the default model, so a later start without
        // useLargeModel loads move-net.tflite.
        modelFileName = "move-net.tflite";
        modelVariant = 0;
        // Acts only while running, so a repeated call changes nothing further; running is cleared
        // first, so the loop ends even when the interrupt flag is consumed by the loop's own
        // check.
        if (running && !inferenceThread.isInterrupted()) {
            try {
                running = false;
                inferenceThread.interrupt();
            } catch (Exception e) {
                LogUtil.error(TAG,"MoveNet线程结束异常："+e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so the anonymous Handler, Result and Thread classes can log under the same tag.
     */
    static String getTag() {
        return TAG;
    }

    public static LanbeLorDetector create() {
        return new LanbeLorDetector();
    }

    public void requestStop() {
        stopRequested = true;
    }
}
