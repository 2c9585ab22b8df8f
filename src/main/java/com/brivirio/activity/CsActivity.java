/*
 * Runs a customer support inquiry form that collects name, phone, email, message text and an
 * optional photo, then posts them to the url_cs_write endpoint through HttpMultiTask. The photo
 * always lives in one file, cs_thumb.jpg under UDefine.SD_PATH. The camera path writes that file
 * (request 900) and then crops it in place (902). The gallery path (901) either gets the file
 * written by the picker or copies the returned image into it. onHttpResult decodes the reply,
 * reads its state field and shows a result dialog, and only a successful send followed by that
 * dialog's OK button ends the activity with RESULT_OK.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UUtil;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 고객 센터 Activity
 */
public class CsActivity extends Activity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {

	private final String TAG = CsActivity.class.getSimpleName();

	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;

	private final int DIALOG_CHOICE = 7;
	private final int DIALOG_OK = 8;
	private final int DIALOG_ERROR = 9;

	private UDialog mUDialog;
	/**
	 * Holds the type passed to the last showUDialog call; onClick reads it because every dialog
	 * shares the one UDialog and the same button ids.
	 */
	private int nDialogType;

	private EditText et_name;
	private EditText et_phone;
	private EditText et_email;

	private EditText et_text;

	private ImageView iv_photo;

	/**
	 * Set only when a camera or gallery result comes back OK and starts false, so a cs_thumb.jpg
	 * left from an earlier visit is not attached unless a photo is picked again in this instance.
	 */
	private boolean isImageAdd;
	/**
	 * Set only when the server reports state "success"; finish reads it to choose the result code.
	 */
	private boolean isSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cs);

		// 팝업을 생성합니다.
		mUDialog = new UDialog(this, true);
		// 팝업 이벤트를 받습니당.
		mUDialog.setUDialogClickListener(this);

		et_name = (EditText)findViewById(R.id.et_name);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_email = (EditText)findViewById(R.id.et_email);
		et_text = (EditText)findViewById(R.id.et_text);
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		iv_photo.setImageResource(R.drawable.ic_add_box_black_24dp);
	}

	/**
	 * Dialog를 노출합니다.<br>
	 * @param nType    1일 경우 데이터 수신 Timeout.<br>
	 *                    2일 경우 데이터 수신 Error.<br>
	 *                    3일 경우 네트워크 연결 끊김.<br>
	 *                    7일 경우 사진 선택(카메라/갤러리).<br>
	 *                    8일 경우 문의 접수 완료.<br>
	 *                    9일 경우 문의 접수 Error.<br>
	 *
	 */
	private void showUDialog(int nType) {
		if(mUDialog == null) {
			return;
		}

		nDialogType = nType;

		String strTitle = getString(R.string.dialog_noti);

		mUDialog.setCancel(true);

		switch(nDialogType) {

		case DIALOG_TIMEOUT:
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;

		case DIALOG_DATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;

		case DIALOG_DISCONNECT:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;

		// The camera and gallery buttons arrive in onClick as BUTTON_YES and BUTTON_NO, and their
		// handling depends on nDialogType being DIALOG_CHOICE.
		case DIALOG_CHOICE:
			// The choice dialog has no message, only its two buttons.
			mUDialog.setText("");
			mUDialog.setButton(getString(R.string.btn_camera), getString(R.string.btn_gallery));
			break;

		case DIALOG_OK:
			mUDialog.setText(getString(R.string.dialog_cs_ok));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;

		case DIALOG_ERROR:
			mUDialog.setText(getString(R.string.dialog_cs_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		}

		mUDialog.setTitle(strTitle);
		mUDialog.showDialog();
	}

	/**
	 * 액빗비가 닫힐때 사용하는 메소드
	 */
	@Override
	public void finish() {
		// RESULT_OK only once an inquiry was sent
		if(isSend) {
			setResult(RESULT_OK);
		}
		else {
			setResult(RESULT_CANCELED);
		}

		super.finish();
		// Called after super.finish so ani_popup_out replaces the default exit transition.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	/**
	 * 액티비티 클릭 리스너 입니다.<br>
	 * 레이아웃에서 버튼 클릭시에 호출됩니다.<br>
	 */
	public void onClicked(View v) {
		String strTag = (String)v.getTag();

		// Buttons are told apart by the string tag set in the layout, not by view id.
		if(strTag.equals("FINISH")) {
			finish();
		}
		else if(strTag.equals("IMAGE")) {
			showUDialog(DIALOG_CHOICE);
		}
		else if(strTag.equals("SEND")) {
			// Only the message and email are required; name and phone may be sent empty.
			if(TextUtils.isEmpty(et_text.getText().toString())) {
				Util.showToast(this, "문의내용을 입력해주세요.");
				return;
			}

			if(TextUtils.isEmpty(et_email.getText().toString())) {
				Util.showToast(this, "연락 가능한 이메일 입력해주세요.");
				return;
			}

			HttpMultiTask task = new HttpMultiTask(this, HttpProtocol.API_CS);
			task.setOnHttpTaskResultListener(this);

			// The attachment is the shared photo file; with no photo picked here or the file gone,
			// the third argument is null and the inquiry is sent without an image.
			File file = new File(UDefine.SD_PATH(this)+"cs_thumb.jpg");

			if(isImageAdd && file.exists()) {
				task.execute(getString(R.string.url_cs_write),
						new HttpProtocol().getCs(this, et_name.getText().toString(), et_phone.getText().toString(), et_email.getText().toString(), et_text.getText().toString()),
						new HttpProtocol().getMMSImage(UDefine.SD_PATH(this)+"cs_thumb.jpg"));
			}
			else {
				task.execute(getString(R.string.url_cs_write),
						new HttpProtocol().getCs(this, et_name.getText().toString(), et_phone.getText().toString(), et_email.getText().toString(), et_text.getText().toString()), null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 901: 갤러리 선택, 902: 카메라 촬영 후 자르기
		if(requestCode == 901 || requestCode == 902) {
			if(resultCode == Activity.RESULT_OK) {
				// A gallery that hands back the chosen image instead of writing the output file
				if(requestCode == 901 && data != null && data.getData() != null) {
					try {
						// The picked Uri is decoded into a Bitmap and written over cs_thumb.jpg; a
						// failure while copying is ignored, and the code below still shows and
						// marks whatever file is there.
						InputStream is = getContentResolver().openInputStream(data.getData());
						UFile.saveFile(UDefine.SD_PATH(this), "cs_thumb.jpg", BitmapFactory.decodeStream(is));
						is.close();
					}
					catch (Exception e) { }
				}
				// Disk caching is off because the path never changes, so a cached copy could show
				// an earlier photo.
				Glide.with(this).load(UDefine.SD_PATH(this)+"cs_thumb.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv_photo);

				isImageAdd = true;
			}
		}
		// 900: 카메라 촬영
		else if(requestCode == 900) {
			if(resultCode == Activity.RESULT_OK) {
				// The captured photo goes to the system crop activity, which reads cs_thumb.jpg
				// and writes the crop back to the same file; its result returns as 902 and is
				// handled above like a gallery pick.
				Intent i = new Intent("com.android.camera.action.CROP");

				i.putExtra("crop", "true");
				i.putExtra("scale", true);

				// From Android N a file Uri cannot be shared with another app, so a FileProvider
				// content Uri with read and write grants is used; older versions get the plain
				// file Uri.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(this,"com.brivirio.vfirstloveglo.provider", new File(UDefine.SD_PATH(this), "cs_thumb.jpg"));
					i.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
					i.setDataAndType(contentUri, "image/*");
				}
				else {
					i.setDataAndType(UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"), "image/*"); // source uri
					i.putExtra(MediaStore.EXTRA_OUTPUT, UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"));
				}

				startActivityForResult(i, 902);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(UDialog dialog, int nButton) {
		switch(nButton) {

			case UDialog.BUTTON_OK: // 3번 버튼으로 닫은 경우

				// Only the success dialog closes the screen; after an error dialog the form stays
				// so the user can send again.
				if(nDialogType == DIALOG_OK) {
					finish();
				}

				break;

			case UDialog.BUTTON_YES: // 1번 버튼으로 닫은 경우

				if(nDialogType == DIALOG_CHOICE) {
					// Without mounted storage neither the camera nor the gallery is started and
					// the tap does nothing.
					if(UUtil.isSdCardMounted()) {
						Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Uri contentUri = FileProvider.getUriForFile(this,"com.brivirio.vfirstloveglo.provider", new File(UDefine.SD_PATH(this), "cs_thumb.jpg"));
							// The camera writes its image straight to cs_thumb.jpg, so the 900
							// result is read from the file rather than from the returned Intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
						}
						else {
							intent.putExtra(MediaStore.EXTRA_OUTPUT, UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"));
						}

						startActivityForResult(intent, 900);
					}
				}

				break;

			case UDialog.BUTTON_NO: // 2번 버튼으로 닫은 경우

				if(nDialogType == DIALOG_CHOICE) {
					if(UUtil.isSdCardMounted()) {
						Intent intent = new Intent( Intent.ACTION_PICK );
						intent.setType( "image/*" );
						// These extras ask the picker to crop and write cs_thumb.jpg itself;
						// pickers that ignore them return a Uri instead.
						intent.putExtra("crop", "true");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, UFile.getFileUri(UDefine.SD_PATH(this), "cs_thumb.jpg"));
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

						startActivityForResult(intent, 901);
					}
				}

				break;
		}
	}

	@Override
	public void onHttpResult(int nCode, String url, byte[] data) {
		HttpResultData resultData = new HttpResultData();
		// The raw reply is kept as a fallback; if Base64 decoding or decryption throws, the
		// undecrypted text is parsed instead.
		String resultString = new String(data);

		try {
			// Decrypt
			byte[] byteData = Base64.decode(data, Base64.DEFAULT);
			if(byteData != null)
				resultString = new String(Util.getByteDecrypt(byteData));
		}
		catch (Exception e) { }

		try {
			resultData.setData(resultString);
		}
		catch (Exception e) {
			// A reply that HttpResultData cannot parse is treated as a lost connection.
			showUDialog(DIALOG_DISCONNECT);
			return;
		}

		if(resultData.getCode().equals("0")) { // 성공 요청 확인 code
			
			if(nCode == HttpProtocol.API_CS) {
				try {
					// The same decrypted text is parsed again as a JSON object; a missing state
					// gives "" and so the error dialog, as does a parse failure.
					JSONObject jsonObject = new JSONObject(resultString);
					String strState = UJson.getString(jsonObject, "state", "");

					if(strState.equals("success")) {
						isSend = true;
						showUDialog(DIALOG_OK);
					}
					else {
						showUDialog(DIALOG_ERROR);
					}
				}
				catch (Exception e) {
					if(nCode == HttpProtocol.API_CS) {
						showUDialog(DIALOG_ERROR);
					}
				}
			}
		}
		else {
			if(nCode == HttpProtocol.API_CS) {
				// ERROR_DISCONNECT means a likely disconnect and ERROR_TIMEOUT a receive timeout; any
				// other nonzero code is a data error.
				if(resultData.getCode().equals(HttpProtocol.ERROR_DISCONNECT)) { // 네트워크 연결이 끊겨있수 있는 상태
					showUDialog(DIALOG_DISCONNECT);
				}
				else if(resultData.getCode().equals(HttpProtocol.ERROR_TIMEOUT)) { // 데이터 수신 Timeout
					showUDialog(DIALOG_TIMEOUT);
				}
				else { // 데이터 수신 에러
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
		}
	}

}
