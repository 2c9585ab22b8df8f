/*
 * Purchase screen for one store product, chosen by the gacha-mode extra. On buy, a null store
 * purchase only shows an unpaid toast. Otherwise the receipt is copied into a GoogleProductData
 * and posted to the payment or gacha payment URL. The reply arrives in onHttpResult, which on
 * success updates the gacha point or the full-version preference, returns RESULT_OK and closes.
 * Any other reply shows a failure toast and leaves the screen open.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StoreStandIn;
import com.brivirio.data.GoogleProductData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UDebug;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.json.JSONObject;

/**
 * 결제 화면: 전체 버전 한 상품, 가차 모드(extra_gacha_mode)면 가차 1회 한 상품.
 * 스토어 결제 후 서버 확인이 성공하면 RESULT_OK, 닫기는 RESULT_CANCELED.
 */
public class PaymentActivity extends Activity implements HttpMultiTask.OnHttpTaskResultListener {
	private final String TAG = PaymentActivity.class.getSimpleName();

	// 스토어 상품 코드
	public static final String PRODUCT_FULL = "full_version";
	public static final String PRODUCT_GACHA = "gacha_pull";

	private boolean isGachaMode;
	/**
	 * Last toast shown. It is cancelled before a new one appears and on finish, so no toast
	 * outlives the screen.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		isGachaMode = getIntent().getBooleanExtra(getString(R.string.extra_gacha_mode), false);
		((TextView)findViewById(R.id.tv_product)).setText(isGachaMode ? R.string.payment_gacha : R.string.payment_full);
		TextView tv_point = (TextView)findViewById(R.id.tv_gacha_point);
		if(isGachaMode) {
			tv_point.setText(getString(R.string.payment_gacha_point, UDefine.USER_GACHA_POINT));
		} else {
			tv_point.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		if(mToast != null) {
			mToast.cancel();
		}
		super.finish();
		// Called after super.finish so the exit uses the popup-out animation instead of the
		// default transition.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	private void showToast(String str) {
		if(mToast != null) {
			mToast.cancel();
		}
		mToast = Util.showCustomToast(this, str, Toast.LENGTH_SHORT);
		if(mToast != null) {
			mToast.show();
		}
	}

	// 구매 클릭
	public void onBuyClicked(View v) {
		StoreStandIn.Purchase purchase = StoreStandIn.purchase(isGachaMode ? PRODUCT_GACHA : PRODUCT_FULL);
		if(purchase == null) {
			// 미결제
			showToast(getString(R.string.toast_payment_unpaid));
			return;
		}
		GoogleProductData data = new GoogleProductData();
		data.strProductId = purchase.strProductId;
		data.strOriginalJson = purchase.strOriginalJson;
		data.strSignature = purchase.strSignature;
		data.strOrderId = purchase.strOrderId;
		data.longTime = purchase.longTime;

		HttpMultiTask task = new HttpMultiTask(this, isGachaMode ? HttpProtocol.API_GACHA_PAYMENT : HttpProtocol.API_PAYMENT);
		task.setOnHttpTaskResultListener(this);
		task.execute(UUtil.getString(this, isGachaMode ? R.string.url_gacha_payment : R.string.url_payment),
				new HttpProtocol().setCoinChargeGoogle(this, data));
	}

	// 닫기 클릭
	public void onFinishClicked(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onHttpResult(int nType, String url, byte[] arrData) {
		String strResult = new String(arrData);
		// The raw text is the fallback. If Base64 decoding or decryption throws, the reply bytes
		// are parsed as they came.
		try {
			byte[] arrDecode = Base64.decode(arrData, Base64.DEFAULT);
			if(arrDecode != null) {
				strResult = new String(Util.getByteDecrypt(arrDecode));
			}
		} catch (Exception e) {
		}
		UDebug.debug(TAG, "onHttpResult : " + strResult);

		HttpResultData result = new HttpResultData();
		result.setData(strResult);
		try {
			JSONObject json = new JSONObject(strResult);
			// Success needs both the result code "0" and a "state" of "success"; a missing state
			// counts as "error". A missing gacha_point keeps the current point.
			if(result.getCode().equals("0") && UJson.getString(json, "state", "error").equals("success")) {
				if(isGachaMode) {
					UDefine.USER_GACHA_POINT = UJson.getInt(json, "gacha_point", UDefine.USER_GACHA_POINT);
				} else {
					UPreferences.setBoolean(this, getString(R.string.pref_full_version_payment), true);
				}
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (Exception e) {
		}
		// Reached on any non-success reply and also on a JSON parse failure, because the catch
		// above swallows it.
		showToast(getString(R.string.toast_payment_fail));
	}
}
