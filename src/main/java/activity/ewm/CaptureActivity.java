package activity.ewm;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.prisavel.quanquancheng.R;

import com.common.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.util.HelpTools;

import java.io.IOException;

/**
 * 扫描二维码: the camera preview on a SurfaceView; preview frames (NV21) are taken one at a time
 * and decoded as a QR code. A decoded text goes to toEwmResult. Subclasses hook initView and
 * toEwmResult.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private View contentView;
	private SurfaceView preview_view;
	private boolean hasSurface;
	private Camera camera;
	private int previewWidth, previewHeight;
	private final QRCodeReader reader = new QRCodeReader();
	private SoundPool soundPool;
	private int beepId;

	@Override
	public Object getChildView() {
		contentView = LayoutInflater.from(this).inflate(R.layout.qr_code_activity, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
		initView(contentView);
	}

	/**
	 * view is the scan layout (qr_code_activity) inside the title bar's page.
	 */
	public void initView(View view) {
		preview_view = (SurfaceView) view.findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// The camera is missing or held by another app.
			camera = null;
		}
		if (camera == null) {
			HelpTools.ShowByStr(this, "无法打开相机！");
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// The sensor lies landscape; the screen is portrait. A QR code reads in any rotation, so
		// frames are decoded as they come.
		camera.setDisplayOrientation(90);
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview(preview_view.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		camera.startPreview();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Runs on the main thread (the camera was opened there). A frame without a code asks for the
	 * next one; a read code stops the frames and goes to toEwmResult. When the screen stays open
	 * after that (an empty code), scanning goes on after 2 s.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		String result = decode(data);
		if (result == null) {
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			return;
		}
		toEwmResult(result);
		if (!isFinishing()) {
			preview_view.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (camera != null) {
						camera.setOneShotPreviewCallback(CaptureActivity.this);
					}
				}
			}, 2000);
		}
	}

	/**
	 * The luminance plane of an NV21 frame is its first previewWidth * previewHeight bytes.
	 */
	private String decode(byte[] data) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
				previewHeight, 0, 0, previewWidth, previewHeight, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * The base sounds the beep; subclasses act on the text.
	 */
	public void toEwmResult(String result) {
		soundPool.play(beepId, 1, 1, 1, 0, 1f);
	}
}
