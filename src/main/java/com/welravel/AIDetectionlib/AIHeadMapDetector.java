/*
 * Loads a TensorFlow Lite model from the app assets and runs it on a single bitmap to find a set
 * of points. The constructor maps the model file into memory, then allocates direct buffers for a
 * 600x800x3 float input and a 19x25x4 float output. headMapDetectImage scales the bitmap to
 * 600x800, writes its RGB values into the input buffer and runs the interpreter. It then decodes
 * the output grid with AIDetection.dsnt and rescales the points to the original image size. The
 * buffers, the pixel array and the static bitmap are shared by every call, and the method is
 * synchronized.
 */
package com.welravel.AIDetectionlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.Interpreter;

public class AIHeadMapDetector {
	public static final String MODEL_FILE = "models/frozen_model.tflite"; //模型名称

	public Interpreter tflite;

	public int //输入算子参数
			input_desiredSize_width = 600,
			input_desiredSize_height = 800,
			input_desiredSize_channel = 3,
			inputdata; //输入数据字节数
	//输入算子 处理的像素
	public int[] input_pixelsIntValues = new int[input_desiredSize_width * input_desiredSize_height];

	public int //输出算子参数
			output_desiredSize_width = 19,
			output_desiredSize_height = 25,
			output_desiredSize_channel = 4,
			outputdata; //输出数据字节数

	public ByteBuffer imgData = null;//输入
	public ByteBuffer outImgData = null; //输出
	public static Bitmap newBitmap; //预处理输入图片


	public AIHeadMapDetector(Context context) throws IOException {
		this(context, MODEL_FILE);
	}

	public AIHeadMapDetector(Context context, String om_model) throws IOException {
		//模型读取和初始化
		MappedByteBuffer tfliteModel = loadModelFile(context, TextUtils.isEmpty(om_model) ? MODEL_FILE : om_model);
		Interpreter.Options tfliteOptions = new Interpreter.Options();
		tflite = new Interpreter(tfliteModel, tfliteOptions);
		// 每个通道一个 float（4 字节）
		inputdata = input_desiredSize_width * input_desiredSize_height * input_desiredSize_channel * 4 * 8 / 8;
		imgData =
				ByteBuffer.allocateDirect(input_desiredSize_width * input_desiredSize_height * input_desiredSize_channel * 4 * 8 / 8);
		// Floats are written in native byte order so that the interpreter reads them as the bytes
		// it expects.
		imgData.order(ByteOrder.nativeOrder());
		// 19*25*4*4 gives 7,600 bytes.
		outputdata = output_desiredSize_width * output_desiredSize_height * output_desiredSize_channel * 4 * 8 / 8;
		outImgData =
				ByteBuffer.allocateDirect(output_desiredSize_width * output_desiredSize_height * output_desiredSize_channel * 4 * 8 / 8);
		outImgData.order(ByteOrder.nativeOrder());
	}

	@SuppressLint("LongLogTag")
	private void convertBitmapToByteBuffer(Bitmap bitmap) {
		if (imgData == null) {
			return;
		}
		// Reads the pixels row by row, with a stride of 600, into the 480,000-entry array. The
		// bitmap must be at least 600x800, and the caller's scaling ensures this.
		bitmap.getPixels(input_pixelsIntValues, 0, input_desiredSize_width, 0, 0, input_desiredSize_width, input_desiredSize_height);
		imgData.rewind();
		int pixel = 0;
		for (int i = 0; i < input_desiredSize_width; ++i) {
			for (int j = 0; j < input_desiredSize_height; ++j) {
				// The pixel index advances on its own, so floats follow the array's row-major
				// order no matter how the two loops are nested.
				int pixelValue = input_pixelsIntValues[pixel++];
				// Alpha is dropped, and each channel stays a raw 0–255 value, since subtracting 0
				// changes nothing.
				imgData.putFloat((((pixelValue >> 16) & 0xFF) - 0));  //R通道
				imgData.putFloat((((pixelValue >> 8) & 0xFF) - 0));  //G通道
				imgData.putFloat(((pixelValue & 0xFF) - 0));  //B通道
			}
		}
	}

	private MappedByteBuffer loadModelFile(Context activity, String model_path) throws IOException {
		Log.d("lhq", "loadModelFile: > . <" + model_path);
		AssetFileDescriptor fileDescriptor = activity.getAssets().openFd(model_path);
		try (FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
			FileChannel fileChannel = inputStream.getChannel();
			long startOffset = fileDescriptor.getStartOffset();
			long declaredLength = fileDescriptor.getDeclaredLength();
			// Maps only the asset's slice, from its start offset for its declared length.
			return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
		} finally {
			fileDescriptor.close();
		}
	}

	/**
	 * 识别图片
	 */
	synchronized public Point[] headMapDetectImage(final Bitmap image) {
		if (image == null) {
			return null;
		}
		newBitmap = image;
		// 数据处理--数据转换
		imgData.clear();
		outImgData.clear();
		newBitmap =
				Bitmap.createScaledBitmap(newBitmap, input_desiredSize_width, input_desiredSize_height, false);

		convertBitmapToByteBuffer(newBitmap);

		//模型能力调用，并返回―概率
		tflite.run(imgData, outImgData);
		Point[] softmax = AIDetection.dsnt(output_desiredSize_height, output_desiredSize_width, outImgData);
		// 将点坐标从模型输入尺寸映射回原图尺寸
        int picWidth = image.getWidth();
        int picHeight = image.getHeight();
        int screenWidth = newBitmap.getWidth();
        int screenHeight = newBitmap.getHeight();
        // For a 1200x1600 original, both factors are 2.0, so (300,400) becomes (600,800). Point
        // fields are ints, so a factor of 1.5 turns an x of 101 into 151.
        float widthSpace = picWidth / (float) screenWidth, heightSpace = picHeight / (float) screenHeight;
        for (int i = 0; i < softmax.length; i++) {
            softmax[i].x *= widthSpace;
            softmax[i].y *= heightSpace;
        }
		return softmax;
	}

}
