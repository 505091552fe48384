/*
 * Loads a TensorFlow Lite model from the app's assets into a memory-mapped buffer and builds one
 * Interpreter around it, with one reusable direct buffer for input and one for output. detectImage
 * scales a bitmap to 256x256 and has convertBitmapToByteBuffer pack its RGB values as floats. It
 * then runs the interpreter and turns each output float into a grey pixel of a new bitmap. The two
 * buffers and the pixel array are shared instance state, so detectImage is synchronized and calls
 * must not overlap.
 */
package com.welravel.AIDetectionlib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.Interpreter;

/**
 * HED edge detector: a float32 [1,256,256,3] input (RGB scaled to 0..1) gives a float32
 * [1,256,256,1] edge probability map, returned as a grey bitmap (white = edge). hedScan scales
 * that map back to the source size and hands it to nativeScan.
 */
public class AIHedDetector {
	/**
	 * Fallback asset path, used by the one-argument constructor and whenever the given model name
	 * is null or empty.
	 */
	public static final String MODEL_FILE = "models/hed_model.tflite"; //模型名称

	public Interpreter tflite;

	public int input_desiredSize_width = 256,
			input_desiredSize_height = 256,
			input_desiredSize_channel = 3;
	public int output_desiredSize_channel = 1;

	/**
	 * Reused on every call and sized for exactly 256*256 pixels, so convertBitmapToByteBuffer
	 * needs a bitmap at least that large.
	 */
	public int[] input_pixelsIntValues = new int[input_desiredSize_width * input_desiredSize_height];

	public ByteBuffer imgData = null;//输入
	public ByteBuffer outImgData = null; //输出

	public AIHedDetector(Context context) throws IOException {
		this(context, MODEL_FILE);
	}

	public AIHedDetector(Context context, String hed_model) throws IOException {
		// TextUtils.isEmpty is true for null as well as "", so both fall back to MODEL_FILE.
		MappedByteBuffer tfliteModel = loadModelFile(context, TextUtils.isEmpty(hed_model) ? MODEL_FILE : hed_model);
		tflite = new Interpreter(tfliteModel, new Interpreter.Options());
		// One float (4 bytes) per channel value.
		imgData = ByteBuffer.allocateDirect(input_desiredSize_width * input_desiredSize_height * input_desiredSize_channel * 4);
		// Native order lets the interpreter read the floats as written; the buffer holds
		// 256*256*3*4 = 786,432 bytes.
		imgData.order(ByteOrder.nativeOrder());
		// One channel of floats: 256*256*1*4 = 262,144 bytes.
		outImgData = ByteBuffer.allocateDirect(input_desiredSize_width * input_desiredSize_height * output_desiredSize_channel * 4);
		outImgData.order(ByteOrder.nativeOrder());
	}

	private MappedByteBuffer loadModelFile(Context context, String model_path) throws IOException {
		Log.d("AIHedDetector", "loadModelFile: " + model_path);
		try (AssetFileDescriptor fileDescriptor = context.getAssets().openFd(model_path);
			 FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
			FileChannel fileChannel = inputStream.getChannel();
			// openFd gives a descriptor into the packaged file, so only the asset's region (start
			// offset, declared length) is mapped; openFd works only for assets stored
			// uncompressed.
			return fileChannel.map(FileChannel.MapMode.READ_ONLY, fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
		}
	}

	private void convertBitmapToByteBuffer(Bitmap bitmap) {
		// Row stride is 256, so pixels land row by row in input_pixelsIntValues.
		bitmap.getPixels(input_pixelsIntValues, 0, input_desiredSize_width, 0, 0, input_desiredSize_width, input_desiredSize_height);
		// Writing starts at position 0; each pixel adds R, G, B in turn (alpha is dropped),
		// matching the [1,256,256,3] layout.
		imgData.rewind();
		for (int pixelValue : input_pixelsIntValues) {
			// Example: pixel 0xFF8040C0 gives R = 0x80 = 128, stored as 128/255 ≈ 0.502.
			imgData.putFloat(((pixelValue >> 16) & 0xFF) / 255f); //R
			imgData.putFloat(((pixelValue >> 8) & 0xFF) / 255f);  //G
			imgData.putFloat((pixelValue & 0xFF) / 255f);         //B
		}
	}

	/**
	 * Edge map of the image at the model size (256x256); null for a null image.
	 */
	synchronized public Bitmap detectImage(final Bitmap image) {
		if (image == null) {
			return null;
		}
		// Scaling ignores the aspect ratio, and false turns off filtering.
		Bitmap scaled = Bitmap.createScaledBitmap(image, input_desiredSize_width, input_desiredSize_height, false);
		// clear resets both positions to 0 so the interpreter sees full buffers.
		imgData.clear();
		outImgData.clear();
		convertBitmapToByteBuffer(scaled);
		tflite.run(imgData, outImgData);

		// Reading must restart at position 0 after the run.
		outImgData.rewind();
		int[] pixels = new int[input_desiredSize_width * input_desiredSize_height];
		for (int i = 0; i < pixels.length; i++) {
			float p = outImgData.getFloat();
			// Clamped to 0..255: p = 0.73 gives (int)186.15 = 186, p = 1.2 gives 306 and becomes
			// 255, a negative p becomes 0.
			int grey = Math.max(0, Math.min(255, (int) (p * 255)));
			pixels[i] = Color.rgb(grey, grey, grey);
		}
		// A new bitmap is made on every call and belongs to the caller.
		Bitmap edges = Bitmap.createBitmap(input_desiredSize_width, input_desiredSize_height, Bitmap.Config.ARGB_8888);
		edges.setPixels(pixels, 0, input_desiredSize_width, 0, 0, input_desiredSize_width, input_desiredSize_height);
		return edges;
	}
}
