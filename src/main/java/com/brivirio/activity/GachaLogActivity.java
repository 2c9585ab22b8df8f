/*
 * Shows a paged list of gacha history entries, or of point history when the extra_gacha_log flag
 * is false, in a RecyclerView that loads more as the user scrolls. onCreate reads the flag, builds
 * the list and requests the first page, and the scroll listener asks for the next page once the
 * view nears the end. sendGachaLog and onHttpResult take turns through isSend, so only one request
 * is in flight, and isLastList stops paging after a short page. Any server error shows a dialog
 * whose OK button closes the activity.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.GachaLogListAdapter;
import com.brivirio.data.GachaLogData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 가챠 히스토리 내역조회 Activity
 */
public class GachaLogActivity extends Activity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {

	private final String TAG = GachaLogActivity.class.getSimpleName();
	/**
	 * Page size the server is expected to return; a smaller page marks the end, and half of it
	 * sets how early the next page is fetched.
	 */
	private final int CARD_LIMIT = 30;

	private final int DIALOG_TIMEOUT = 0;
	private final int DIALOG_DATA_ERROR = 1;
	private final int DIALOG_DISCONNECT = 2;

	private UDialog mUDialog;
	private int nDialogType;

	private LinearLayoutManager mLinearLayoutManager;

	private ProgressBar pb_loading;

	/**
	 * True while a page request is outstanding; cleared at the end of onHttpResult whatever the
	 * outcome.
	 */
	private boolean isSend;
	/**
	 * Stays false when the activity is started without extras, which selects the point log URL and
	 * shows tv_point.
	 */
	private boolean isGachaLog;

	private RecyclerView rv_log;
	private GachaLogListAdapter mGachaLogListAdapter;

	private int nNextPageIndex;
	private boolean isLastList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			isGachaLog = bundle.getBoolean(getString(R.string.extra_gacha_log));
		}

		setContentView(R.layout.activity_gacha_log);

		// 팝업을 생성합니다.
		mUDialog = new UDialog(this, true);
		// 팝업 이벤트를 받습니당.
		mUDialog.setUDialogClickListener(this);

		initDisplay();

		sendGachaLog(0);
	}

	/**
	 * 화면설정입니다.
	 */
	private void initDisplay() {

		if(!isGachaLog) {
			TextView tv_point = findViewById(R.id.tv_point);
			tv_point.setVisibility(View.VISIBLE);
		}

		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);

		mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

		rv_log = (RecyclerView)findViewById(R.id.rv_log);
		rv_log.setLayoutManager(mLinearLayoutManager);
		rv_log.setHasFixedSize(true);

		mGachaLogListAdapter = new GachaLogListAdapter(this, isGachaLog, null);

		rv_log.setAdapter(mGachaLogListAdapter);
		rv_log.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

				int nLastIndex = layoutManager.findLastCompletelyVisibleItemPosition();
				// Index of the last item: with 30 items loaded nListSize is 29, and a fetch starts
				// once item 15 (above 29 - 15 = 14) is fully visible. Lists of one item or none
				// never trigger paging here.
				int nListSize = recyclerView.getAdapter().getItemCount() - 1;

				if(nListSize > 0) {
					if (nLastIndex > nListSize - (CARD_LIMIT/2)) {
						// Called on every scroll event past the threshold; sendGachaLog ignores
						// the calls while a request is pending or the list has ended.
						sendGachaAdd();
					}
				}
			}
		});
	}

	/**
	 * 가챠 LOG 목록을 얻어옵니다.
	 */
	private List<GachaLogData> getGachaLog(JSONArray array) {
		List<GachaLogData> list = new ArrayList<>();

		for(int i = 0; i<array.length(); i++) {
			try {
				// An entry that fails to parse is skipped, so the returned list can be shorter
				// than the array.
				list.add(new GachaLogData(array.getJSONObject(i)));
			}
			catch (Exception e) { }
		}

		return list;
	}

	/**
	 * 가챠 데이터 추가 요청
	 */
	private void sendGachaAdd() {
		sendGachaLog(nNextPageIndex);
	}

	/**
	 * 가챠 데이터 요청
	 */
	private void sendGachaLog(int nIndex) {

		// Without this guard each scroll event would start another request for a further page.
		if(isSend) {
			return;
		}

		// 마지막 리스트까지 가져왔습니다.
		if(isLastList) {
			return;
		}

		isSend = true;

		// nNextPageIndex is set before the request, so the first call with 0 asks for page 1 and
		// each later call asks for the next page. A page that does not arrive takes it back, so it
		// is asked for again.
		nNextPageIndex = nIndex + 1;

		pb_loading.setVisibility(View.VISIBLE);

		HttpMultiTask task = new HttpMultiTask(GachaLogActivity.this, HttpProtocol.API_GACHA_LOG);
		task.setOnHttpTaskResultListener(GachaLogActivity.this);

		// The flag picks between the gacha log and point log endpoints; the request body is built
		// the same way for both.
		String url = UUtil.getString(GachaLogActivity.this, isGachaLog ? R.string.url_gacha_log : R.string.url_gacha_point_log);

		task.execute(url,
				new HttpProtocol().setGacahLog(GachaLogActivity.this, nNextPageIndex));

	}

	/**
	 * 닫기 핸들러 입니다.
	 */
	public void onFinishClicked(View view) {
		finish();
	}

	public void onEmptyClicked(View view) {
	}

	/**
	 * Dialog를 노출합니다.<br>
	 * @param nType    0일 경우 데이터 수신 Timeout.<br>
	 *                    1일 경우 데이터 수신 Error.<br>
	 *                    2일 경우 네트워크 연결 끊김.<br>
	 *
	 */
	private void showUDialog(int nType) {

		if(mUDialog == null) {
			return;
		}

		nDialogType = nType;

		switch(nDialogType) {

		case DIALOG_TIMEOUT:
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			// These dialogs cannot be cancelled, so the only way out is the OK button, which
			// finishes the activity.
			mUDialog.setCancel(false);
			break;

		case DIALOG_DATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setCancel(false);
			break;

		case DIALOG_DISCONNECT:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			mUDialog.setCancel(false);
			break;
		}

		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}

	@Override
	public void onClick(UDialog dialog, int nButton) {
		switch(nButton) {

		case UDialog.BUTTON_OK: // 3번 버튼으로 닫은 경우

			if(nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT) {
				finish();
			}

			break;
		}
	}

	@Override
	public void onHttpResult(int nCode, String url, byte[] data) {
		HttpResultData resultData = new HttpResultData();
		String resultString = new String(data);

		// The spinner is hidden before any parsing, for success and failure alike.
		pb_loading.setVisibility(View.GONE);

		try {
			// Decrypt
			byte[] byteData = Base64.decode(data, Base64.DEFAULT);
			if(byteData != null)
				resultString = new String(Util.getByteDecrypt(byteData));
		}
		catch (Exception e) {}

		try {
			resultData.setData(resultString);
		}
		catch (Exception e) {
		}

		if(resultData.getCode().equals("0")) { // 성공 요청 확인 code

			try {
				// The reply body itself is a JSON array of entries; if it is not, the catch rolls
				// the page counter back so the same page is asked for again.
				JSONArray array = new JSONArray(resultString);

				// 가챠 로그를 얻어옵니다.
				if(nCode == HttpProtocol.API_GACHA_LOG) {
					// For example pages of 30 then 12 entries stop after the second; a full last
					// page is followed by one more request whose shorter reply ends the list.
					if(array.length() < CARD_LIMIT) {
						isLastList = true;
					}

					mGachaLogListAdapter.add(getGachaLog(array));
				}
			}
			catch (Exception e) {
				nNextPageIndex--;
			}
		}
		else {
			nNextPageIndex--;

			// 서버에서 오류가 날 시 팝업을 표시하도록 합니다.
			if(nCode == HttpProtocol.API_GACHA_LOG) {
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
		isSend = false;
	}

}
