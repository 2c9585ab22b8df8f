/*
 * Runs the app's launch screen, which fires its startup server requests and turns the replies into
 * stored settings. In onCreate it creates the shared UDialog first, then requests member data,
 * shows any stored push popup, requests the cid list, and either goes on at once or sends a read
 * log whose reply decides between goNext and goAgreement. Each request that registers this
 * listener returns to onHttpResult, which branches on the request type. The member-init reply
 * writes the payment, gacha and SMS flags that setPaymentButton and onClick later read.
 * nDialogType is set by showUDialog and setInitDialog and read by onClick to route button presses.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.MainActivity;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fentevia.task.DelayTask;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the dialog click listener and the HTTP result listener, so every UDialog button
 * press and each registered request come back into this one object.
 */
public class LogoActivity extends Activity implements UDialog.UDialogClickListener,
        HttpMultiTask.OnHttpTaskResultListener {
    private final String TAG = LogoActivity.class.getSimpleName();
    /**
     * Holds this instance so the delayed banner Runnable can check isFinishing before loading into
     * a view.
     */
    private Activity mActivity;

    // 토스트 메세지 객체
    private Toast mToast;

    // 종료 버튼 체크
    private boolean isCancel;

    // 다이얼로그 타입값
    private int nDialogType;
    /**
     * Type codes kept in nDialogType and compared in onClick, so each value must stay distinct; OK
     * on any of the first three ends the activity.
     */
    private final int DIALOG_TIMEOUT = 0; // 타입아웃
    private final int DIALOG_DATA_ERROR = 1; // 데이터 에러
    private final int DIALOG_DISCONNECT = 2; // 접속 끊김 에러
    private final int DIALOG_AD = 3; // 광고 다이얼로그
    private final int DIALOG_PLAY = 4; // 게임 하기
    private final int DIALOG_TALK = 5; // talk 다이얼로그
    private final int DIALOG_EXIT = 6; // 종료
    /**
     * Used only by setInitDialog; OK on this dialog opens strPopupLink when one was stored.
     */
    private final int DIALOG_INIT_DIALOG = 7; // 처음에 바로 나타나는 다이얼로그

    // 다이얼로그 객체
    private UDialog mUDialog;

    /**
     * Looked up in initDisplay and toggled by setPaymentButton; they stay null until initDisplay
     * runs, hence the null checks there.
     */
    private RelativeLayout lay_payment, lay_gacha_menu, lay_my_gacha;
    /**
     * Shown by setPaymentButton on each resume.
     */
    private ImageView iv_bookmark;

    // 링크 문자열
    private String strBannerLink;

    // 공지 다이얼로그 링크 문자열
    private String strPopupLink;

    // Agreement 동의 여부
    private boolean isAgreement = false;

    // SMS 결제 완료 여부
    private boolean isSms;

    /**
     * Setup runs in a set order: the dialog exists before any request or popup can need it, and
     * the layout is inflated before initDisplay and setInitDialog touch views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // UDefine.isPhone is true only when the screen_type resource equals "phone"; any other
        // value sets it false.
        if (getString(R.string.screen_type).equals("phone")) {
            UDefine.isPhone = true;
        } else {
            UDefine.isPhone = false;
        }

        // 크래시 리틱스 고유 기기 키 설정
        try {
            // Any exception from reading the device id or tagging the crash reporter is swallowed
            // so startup goes on.
            Crashlytics.setUserIdentifier("single_" + UUtil.getDevicesUUID(LogoActivity.this));
        } catch (Exception e) {
        }

        // Defaults to false when the preference was never written, so a first launch goes through
        // sendLog rather than goNext.
        isAgreement = UPreferences.getBoolean(this, getString(R.string.pref_agreement), false);

        // 알림 제거
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notifications posted with ids 999 and 888 once the app opens.
        notificationManager.cancel(999);
        notificationManager.cancel(888);

        // Loads the last stored SMS-payment flag; the member-init reply overwrites it, and onClick
        // reads it for the ad dialog.
        isSmsPayment = UPreferences.getBoolean(this, getString(R.string.pref_sms_payment), false);

        // 기기정보 얻기
        UUtil.getDisplayInfo(this);

        // 다이얼로그
        mUDialog = new UDialog(this, true);
        // Every dialog button press comes back to onClick, which branches on nDialogType.
        mUDialog.setUDialogClickListener(this);

        // 초기 회원 정보 받아옴
        sendSecretMember();

        // Must come before initDisplay, which calls findViewById on this layout.
        setContentView(R.layout.activity_logo);

        initDisplay();
        // 공지 다이얼로그 초기화
        if (UPreferences.getBoolean(this, getString(R.string.pref_push_popup))) {
            // Runs only when a push stored a popup; setInitDialog clears that flag so the popup
            // shows once.
            setInitDialog();
        }

        // cid 목록 요청
        sendListCid();

        // With agreement already stored the read-log round trip is skipped; otherwise its reply
        // decides between goNext and goAgreement.
        if (isAgreement) {
            // 동의인 경우
            goNext();
        } else {
            // 비 동의인 경우 로그 보냄
            sendLog();
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A start URL passed in the launching intent is saved to preferences and opened in
            // WebFragmentActivity on top of this screen.
            String url = bundle.getString(getString(R.string.extra_start_url));
            if (!TextUtils.isEmpty(url)) {
                UPreferences.setString(this, getString(R.string.pref_start_web_url), url);
                Intent intent = new Intent(this, WebFragmentActivity.class);
                intent.putExtra(getString(R.string.extra_start_url), url);
                startActivity(intent);
            }
        }

        // 푸시 토큰 보내기
        initGCM();
    }

    // 푸시 토큰 서버로 전송
    private void initGCM() {
        // Skipped when no FirebaseApp has been set up, since FirebaseInstanceId.getInstance needs
        // one.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            String token = "";
                            // A failed task leaves token empty, so nothing is sent.
                            if (task.isSuccessful()) {
                                token = task.getResult().getToken();
                            }

                            if (!TextUtils.isEmpty(token)) {
                                // 서버로 전송
                                HttpMultiTask hmt = new HttpMultiTask(LogoActivity.this, HttpProtocol.API_PUSH);
                                hmt.execute(UUtil.getString(LogoActivity.this, R.string.url_push),
                                        new HttpProtocol().setPushId(LogoActivity.this, token));
                            }
                        }
                    });
        }
    }

    // 공지 다이얼로그 타입 팝업으로 초기 실행시 보여줌
    private void setInitDialog() {
        // Any exception while building the dialog is swallowed, leaving the screen without the
        // popup.
        try {
            if (mUDialog == null) {
                return;
            }

            String strTitle = "";
            String strText = "";
            String strImage = "";

            // Reads title, text, image and link, then blanks all four and clears the flag so a
            // stored push popup is shown only once.
            if (UPreferences.getBoolean(this, getString(R.string.pref_push_popup))) {
                strTitle = UPreferences.getString(this, getString(R.string.pref_push_popup_title));
                strText = UPreferences.getString(this, getString(R.string.pref_push_popup_content));
                strImage = UPreferences.getString(this, getString(R.string.pref_push_popup_image));

                strPopupLink = UPreferences.getString(this, getString(R.string.pref_push_popup_link));
                UPreferences.setString(this, getString(R.string.pref_push_popup_title), "");
                UPreferences.setString(this, getString(R.string.pref_push_popup_content), "");
                UPreferences.setString(this, getString(R.string.pref_push_popup_image), "");
                UPreferences.setString(this, getString(R.string.pref_push_popup_link), "");
                UPreferences.setBoolean(this, getString(R.string.pref_push_popup), false);
            }

            // Set before showing so onClick routes the OK press to the link branch.
            nDialogType = DIALOG_INIT_DIALOG;

            // An empty title falls back to the generic notice title.
            if (strTitle.length() > 0) {
                mUDialog.setTitle(strTitle);
            } else {
                mUDialog.setTitle(getString(R.string.dialog_noti));
            }

            // The image wins over text: text is used only without a valid image URL, e.g. image ""
            // with text "Hi" shows "Hi", while a valid image URL hides the text.
            if (strImage.length() > 0 && UUtil.isUrl(strImage)) {
                mUDialog.setImage(strImage);
            } else if (strText.length() > 0) {
                mUDialog.setText(strText);
            }

            // The button reads "move" only when there is a link; onClick opens it with
            // ACTION_VIEW.
            if (TextUtils.isEmpty(strPopupLink)) {
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
            } else {
                mUDialog.setButton(getString(R.string.dialog_btn_move));
            }
            mUDialog.setCancel(true);

            mUDialog.showDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the payment and gacha buttons through a DelayTask on every resume, so flags
        // saved by other screens such as PaymentActivity show up here.
        new DelayTask(new DelayTask.OnDelayTaskListener() {
            @Override
            public void onDelayComplte(int nWhat) {
                setPaymentButton();
            }
        }).execute(1, 100);

        // 문자 결제후 다시 돌아오면 Talk 다이얼로그 띄움
        if (isSms) {
            // isSms is set when onClick opens the SMS payment screen from the ad dialog; on return
            // the ad dialog is shown again so the user can continue.
            onTalkClicked(null);
        }
        // Cleared on every resume so the ad dialog reopens only once per payment trip.
        isSms = false;
    }

    @Override
    public void onBackPressed() {
        // Double-press to exit: the first press shows a toast and arms isCancel, and a second
        // press before the DelayTask disarms it finishes the activity.
        if (isCancel) {
            if (mToast != null) {
                mToast.cancel();
            }

            finish();
        } else {
            String strMsg = getString(R.string.toast_back);
            showToast(strMsg);
            new DelayTask(new DelayTask.OnDelayTaskListener() {
                @Override
                public void onDelayComplte(int nWhat) {
                    // Runs when the delay ends, disarming exit and hiding the toast.
                    isCancel = false;

                    if (mToast != null) {
                        mToast.cancel();
                    }
                }
            }).execute(0, 2000);
            isCancel = true;
        }
    }

    @Override
    public void finish() {
        // Clears the global guard so goAgreement can start AgreementActivity again later.
        UDefine.AGREEMENT_ACTIVITY = false;
        super.finish();
    }

    private void initDisplay() {
        ImageView iv_bg = (ImageView) findViewById(R.id.iv_bg);
        // The background comes from the app's assets, loaded without animation.
        Glide.with(this).load("file:///android_asset/img/bg_intro.jpg").dontAnimate().into(iv_bg);

        // 무료 충전 버튼
        if (TextUtils.isEmpty("") == true) {
            findViewById(R.id.lay_free_charge).setVisibility(View.GONE);
        }

        // 결제 버튼
        lay_payment = (RelativeLayout) findViewById(R.id.lay_payment);
        // 가차 메뉴
        lay_gacha_menu = (RelativeLayout) findViewById(R.id.lay_gacha_menu);
        // 내 가차 메뉴
        lay_my_gacha = (RelativeLayout) findViewById(R.id.lay_my_gacha);

        // 버전
        String strVerName = UUtil.getVersionName(this);
        ((TextView) findViewById(R.id.tv_ver))
                .setText(UUtil.getString(this, R.string.version, strVerName + "_1 "));

        // 북마크 버튼
        iv_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
    }

    // 다음 화면 설정
    private void goNext() {
        // A non-empty girl_name resource turns on the nickname feature; when it is on and no
        // nickname is saved, the nickname editor opens at once.
        String strGirlName = getString(R.string.girl_name);

        if (!TextUtils.isEmpty(strGirlName)) {
            // 닉네임 설정
            String strNickName = UPreferences.getString(this, getString(R.string.pref_user_nickname));
            if (TextUtils.isEmpty(strNickName)) {
                onNickNameClicked(null);
            }
        }

        // The nickname row follows the same resource check.
        findViewById(R.id.lay_nickname).setVisibility(TextUtils.isEmpty(strGirlName) ? View.GONE : View.VISIBLE);
        findViewById(R.id.lay_talk).setVisibility(UUtil.getInteger("") > 0 ? View.VISIBLE : View.GONE);
    }

    // 약관 동의 엑티비티
    private void goAgreement() {
        // The global flag stops a second AgreementActivity being started before finish resets it;
        // the result comes back to onActivityResult as request 1300.
        if (!UDefine.AGREEMENT_ACTIVITY) {
            UDefine.AGREEMENT_ACTIVITY = true;
            Intent intent = new Intent(LogoActivity.this, AgreementActivity.class);
            startActivityForResult(intent, 1300);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    // 토스트 메세지 표시
    private void showToast(String str) {
        // Cancels the previous toast first so a new message replaces the old one instead of
        // queuing behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        // Guarded because the helper's return is checked for null before show.
        mToast = Util.showCustomToast(this, str, Toast.LENGTH_SHORT);
        if (mToast != null) {
            mToast.show();
        }
    }

    // 구매 버튼 표시 설정
    private void setPaymentButton() {
        // Skipped once finishing, since the delayed call from onResume can fire after finish.
        if (!isFinishing()) {
            // 전체 결제 여부에 따라 결제 버튼 표시
            if (UPreferences.getBoolean(this, getString(R.string.pref_full_version_payment), false)) {
                // The payment button hides when the full-version flag is true and shows otherwise;
                // the member-init reply writes that flag.
                if (lay_payment != null)
                    lay_payment.setVisibility(View.GONE);
            } else {
                if (lay_payment != null)
                    lay_payment.setVisibility(View.VISIBLE);
            }
            if (iv_bookmark != null) {
                iv_bookmark.setVisibility(View.VISIBLE);
            }

            // 가차 설정
            if (lay_gacha_menu != null) {
                // Both gacha layouts follow the one gacha preference, written from the server's
                // "gacha" field.
                if (UPreferences.getBoolean(this, getString(R.string.pref_gacha), false)) {
                    lay_gacha_menu.setVisibility(View.VISIBLE);
                    lay_my_gacha.setVisibility(View.VISIBLE);
                } else {
                    lay_gacha_menu.setVisibility(View.GONE);
                    lay_my_gacha.setVisibility(View.GONE);
                }
            }
        }
    }

    // 가차 버튼 클릭
    public void onGachaClicked(View v) {
        // 가차 결재 구매창으로 이동
        Intent intent = new Intent(this, PaymentActivity.class);
        // Opens PaymentActivity with the gacha-mode extra set to true, while onPaymentClicked
        // opens it without this extra.
        intent.putExtra(getString(R.string.extra_gacha_mode), true);
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    // 내 가차 메뉴 클릭
    public void onMyGachaClicked(View v) {
        // 카드 목록 화면으로
        Intent intent = new Intent(this, CardActivity.class);
        startActivity(intent);
    }

    // 북마크 클릭
    public void onBookMarkClicked(View v) {
        Intent intent = new Intent(this, BookMarkActivity.class);
        startActivity(intent);
    }

    // 마이 인포 클릭
    public void onMyInfoClicked(View v) {
        Intent intent = new Intent(this, MyInfoActivity.class);
        // Request code 1400 routes the result to the restart handling in onActivityResult.
        startActivityForResult(intent, 1400);
    }

    // 무료 충전 클릭
    public void onFreeChargeClicked(View v) {
        if (!TextUtils.isEmpty("") == true) {
            Intent intentService = new Intent();
            intentService.setComponent(new ComponentName(getPackageName(), "com.brivirio.activity.FreeChargeActivity"));
            startActivity(intentService);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    // Start Button Clicked
    public void onStartClicked(View v) {
        // A stored chapter means a saved position exists, so the play dialog asks whether to
        // continue; without one the viewer starts fresh under request 700.
        String strEpisode = UPreferences.getString(this, getString(R.string.pref_book_chapter));
        if (TextUtils.isEmpty(strEpisode)) {
            // 처음 부터 시작
            Intent intent = new Intent(this, ViewerActivity.class);
            intent.putExtra(getString(R.string.extra_load_play), false);
            startActivityForResult(intent, 700);
        } else {
            // 이어 하기 새로시작 여부
            showUDialog(DIALOG_PLAY);
        }
    }

    // Gallery Button Clicked
    public void onGalleryClicked(View v) {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    // Nickname Button Clicked
    public void onNickNameClicked(View v) {
        Intent intent = new Intent(this, NickNameEditActivity.class);
        startActivity(intent);
    }

    // Talk Button Clicked
    public void onTalkClicked(View v) {
        // The talk button goes through the ad dialog, whose right button leads to the payment
        // check in onClick.
        showUDialog(DIALOG_AD);
    }

    // Payment Button Clicked
    public void onPaymentClicked(View v) {
        Intent intent = new Intent(this, PaymentActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    // 고객들의 소리
    public void onCsClicked(View v) {
        Intent intent = new Intent(this, WebFragmentActivity.class);
        intent.putExtra(getString(R.string.extra_start_url),
                "https://support.example/chatbook/app/cs_list.php?app_code=bp_single_global_fisrtlove");
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    public void onLinkClicked(View v) {
        // Reads the banner link saved by the member-init reply; store links open with ACTION_VIEW,
        // other URLs in the in-app web screen, and anything else is ignored.
        String strBannerLink = UPreferences.getString(LogoActivity.this,
                getString(R.string.pref_banner_link));
        if (!TextUtils.isEmpty(strBannerLink)) {
            // 링크가 마켓일 때
            if (UUtil.isGoogleMarket(strBannerLink)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(strBannerLink)));
            } else if (UUtil.isUrl(strBannerLink)) {
                // 링크가 Url 일 때
                Intent intent = new Intent(this, WebFragmentActivity.class);
                intent.putExtra(getString(R.string.extra_start_url),
                        strBannerLink);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 700 is the viewer; an OK result opens the bookmark list.
        if (requestCode == 700) {
            // 뷰어에서 돌아온 경우
            if (resultCode == Activity.RESULT_OK) {
                // 북마크로 이동
                Intent intent = new Intent(this, BookMarkActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 1400) {
            // 내 정보 화면에서 돌아온 경우 종료 후 필요시 재시작
            if (resultCode == Activity.RESULT_OK) {
                // The RESTART extra decides whether MainActivity starts after this screen
                // finishes.
                boolean isRestart = data.getExtras().getBoolean("RESTART");
                finish();
                if (isRestart) {
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        } else if (requestCode == 1300) {
            // Agreement 에서 돌아온 경우
            if (resultCode == Activity.RESULT_OK) {
                // Accepting continues to goNext; rejecting shows a toast and closes this screen.
                goNext();
            } else {
                showToast(getString(R.string.toast_agreement_reject));
                finish();
            }
        }
    }

    // 읽기 로그 보내기
    private void sendLog() {
        // Its reply carries the server's agreement state, handled in the API_READ_LOG branch of
        // onHttpResult.
        HttpMultiTask HMT_Log = new HttpMultiTask(this, HttpProtocol.API_READ_LOG);
        HMT_Log.setOnHttpTaskResultListener(this);
        // 시작함 0
        HMT_Log.execute(UUtil.getString(this, R.string.url_read_log), new HttpProtocol().setReadLog(this, "0"));
    }

    // 초기 회원 정보 받아오기
    private void sendSecretMember() {
        // Type 1 marks the member-init request; onHttpResult tests nType == 1 for its branch, so
        // the two must match.
        HttpMultiTask HMT_SecretMember = new HttpMultiTask(this, 1);
        HMT_SecretMember.setOnHttpTaskResultListener(this);

        HMT_SecretMember.execute(UUtil.getString(this, R.string.url_secret_member),
                new HttpProtocol().setInit(this));
    }

    // cid 목록 받아오기
    private void sendListCid() {
        // The reply fills the read, ending-image and bookmark cid preferences; a failed reply ends
        // in an error dialog.
        HttpMultiTask HMT_ListCid = new HttpMultiTask(this, HttpProtocol.API_LIST_CID);
        HMT_ListCid.setOnHttpTaskResultListener(this);

        HMT_ListCid.execute(UUtil.getString(this, R.string.url_list_cid),
                new HttpProtocol().setListCid(this));
    }

    // 사용자 User Dialog
    private void showUDialog(int nDialogType) {
        // Sets the shared dialog's text, buttons and cancelability by type, records the type for
        // onClick, then sets the notice title and shows it.
        if (mUDialog == null) {
            return;
        }
        this.nDialogType = nDialogType;
        // 타입에 따라 다이어로그 종류 변경
        switch (this.nDialogType) {
            // Error dialogs can't be cancelled, so their OK, which finishes the activity, is the
            // only way out.
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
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
            // Two-button dialogs: the left button arrives in onClick as BUTTON_YES and the right
            // as BUTTON_NO, as the play dialog's new/continue handling shows.
            case DIALOG_AD:
                mUDialog.setText(getString(R.string.dialog_ad));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_move));
                mUDialog.setCancel(true);
                break;
            case DIALOG_PLAY:
                mUDialog.setText(getString(R.string.dialog_game_play));
                mUDialog.setButton(getString(R.string.dialog_btn_newplay), getString(R.string.dialog_btn_loadplay));
                mUDialog.setCancel(true);
                break;
            case DIALOG_TALK:
                mUDialog.setText(getString(R.string.dialog_secretlove, getString(R.string.cter_name), getString(R.string.app_name)));
                mUDialog.setButton(getString(R.string.dialog_btn_next), getString(R.string.dialog_btn_talk));
                mUDialog.setCancel(true);
                break;
            case DIALOG_EXIT:
                mUDialog.setText(getString(R.string.dialog_exit, getString(R.string.app_name)));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.dialog_btn_exit));
                mUDialog.setCancel(true);
                break;
        }

        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();
    }

    /**
     * Routes each press by button id and the last nDialogType recorded by showUDialog or
     * setInitDialog.
     */
    @Override
    public void onClick(UDialog dialog, int nID) {
        // 3: 단일 버튼, 1: 왼쪽 버튼, 2: 오른쪽 버튼
        if (nID == UDialog.BUTTON_OK) {
            // Any of the three error dialogs closes the activity.
            if (nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT) {
                finish();
            } else if (nDialogType == DIALOG_INIT_DIALOG) {
                // 링크로 이동
                if (!TextUtils.isEmpty(strPopupLink)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strPopupLink)));
                }
            }
        } else if (nID == UDialog.BUTTON_YES) {
            // 새로 시작
            if (nDialogType == DIALOG_PLAY) {
                // Left button of the play dialog: start over with load_play false.
                Intent intent = new Intent(this, ViewerActivity.class);
                intent.putExtra(getString(R.string.extra_load_play), false);
                startActivityForResult(intent, 700);
            }
        } else if (nID == UDialog.BUTTON_NO) {
            if (nDialogType == DIALOG_TALK) {
                // Right button of the talk dialog opens a store page through the market URI
                // scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.brivirio.secretlove"));
                startActivity(intent);
            } else if (nDialogType == DIALOG_PLAY) {
                // 이어 하기
                Intent intent = new Intent(this, ViewerActivity.class);
                // Right button of the play dialog: continue with load_play true.
                intent.putExtra(getString(R.string.extra_load_play), true);
                startActivityForResult(intent, 700);
            } else if (nDialogType == DIALOG_AD) {
                // sms 설정일 경우 결제 확인후 실행

                boolean isFull = isSmsPayment ? UPreferences.getBoolean(this, getString(R.string.pref_full_version_payment), false) : true;
                // With SMS payment on, the action needs the full-version flag; with it off, it is
                // always allowed. E.g. SMS on and unpaid opens payment, SMS off goes straight to
                // the package check.
                if (isFull) {
                    // 다른 앱 체크
                    PackageManager manager = getPackageManager();
                    // The package name comes from preferences, set from the server's "secretlove"
                    // field; a null launch intent means that app isn't installed, so the talk
                    // dialog is shown instead.
                    Intent start = manager.getLaunchIntentForPackage(UPreferences.getString(this, getString(R.string.pref_secretlove_package)));
                    if (start == null) {
                        showUDialog(DIALOG_TALK);
                    } else {
                        start.putExtra(getString(R.string.extra_bookid), "");
                        start.putExtra(getString(R.string.extra_push_type), "episode");
                        startActivity(start);
                    }
                } else {
                    // isSms stops the payment screen from opening twice and tells onResume to
                    // reshow the ad dialog on return.
                    if (!isSms) {
                        isSms = true;
                        // sms 결제 window
                        startActivity(new Intent(this, PaymentActivity.class));
                        overridePendingTransition(R.anim.ani_popup_in, 0);
                    }
                }
            } else if (nDialogType == DIALOG_EXIT) {
                finish();
            }
        }
    }

    /**
     * Loaded in onCreate, replaced by the member-init reply, and read in onClick.
     */
    private boolean isSmsPayment;

    @Override
    public void onHttpResult(int nType, String url, byte[] arrData) {
        // The raw body is kept as text, then replaced by the Base64-decoded, decrypted text when
        // both steps succeed; a failure in either leaves the raw text.
        HttpResultData result = new HttpResultData();
        String strResult = new String(arrData);
        try {
            byte[] arrDecode = Base64.decode(arrData, Base64.DEFAULT);
            if (arrDecode != null) {
                strResult = new String(Util.getByteDecrypt(arrDecode));
            }
        } catch (Exception e) {
        }

        try {
            // setData fills the result code tested below; its exceptions are ignored.
            result.setData(strResult);
        } catch (Exception e) {
        }

        // 응답 값이 성공일 경우
        if (result.getCode().equals("0")) {
            // Code "0" is success; a JSON error in any branch falls to the catch at the end.
            try {
                JSONObject object = new JSONObject(strResult);

                if (nType == 1) {
                    // 초기 회원 정보
                    String encID = UJson.getString(object, "change_enc", "");
                    // Member-init: the three encryption values are stored in preferences as
                    // received, empty when missing.
                    String encKey = UJson.getString(object, "enc_key", "");
                    String encIV = UJson.getString(object, "enc_iv", "");

                    UPreferences.setString(this, getString(R.string.pref_deviceid_enc), encID);
                    UPreferences.setString(this, getString(R.string.pref_enc_key), encKey);
                    UPreferences.setString(this, getString(R.string.pref_enc_iv), encIV);

                    final String strBanner = UJson.getString(object, "banner", "");
                    String strBannerLink = UJson.getString(object, "banner_link", "");

                    final ImageView iv_banner = (ImageView) findViewById(R.id.iv_banner);

                    // Saved even when empty, which clears any earlier link; onLinkClicked reads it
                    // from here.
                    UPreferences.setString(LogoActivity.this, getString(R.string.pref_banner_link), strBannerLink);

                    if (!TextUtils.isEmpty(strBanner) && !TextUtils.isEmpty(strBannerLink)) {
                        // The load is posted and skipped if the activity is finishing by the time
                        // it runs.
                        iv_banner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mActivity && !mActivity.isFinishing()) {
                                    Glide.with(mActivity).load(strBanner).dontAnimate().thumbnail(0.5f).into(iv_banner);
                                }
                            }
                        }, 0);
                    }

                    // 결재 설정
                    String strCharge = UJson.getString(object, "charge", "N");

                    // 가차 설정
                    String strGacha = UJson.getString(object, "gacha", "N");
                    // Missing switches read as "N", and the gacha episode number defaults to
                    // "99999".
                    String strGachaNo = UJson.getString(object, "gacha_no", "99999");

                    // 무료 가차 설정
                    String strGachaFree = UJson.getString(object, "gacha_free", "N");

                    // sms 결재 가능 유무
                    String strSmsPayment = UJson.getString(object, "sms_payment", "N");

                    String strApp = "com.brivirio.secretlove";
                    // The server's "secretlove" value replaces the built-in package name when
                    // present.
                    strApp = UJson.getString(object, "secretlove", strApp);

                    // 가차 유저 포인트 가져오기
                    UDefine.USER_GACHA_POINT = UJson.getInt(object, "gacha_point", 0);

                    // Only an exact "Y" turns on SMS payment; the field and the preference are
                    // updated together.
                    isSmsPayment = (strSmsPayment.equals("Y") ? true : false);

                    UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_gacha), strGacha.equals("Y"));
                    UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_gacha_free_pull), strGachaFree.equals("Y"));
                    UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_sms_payment), isSmsPayment);
                    Util.setGachaEpisodeNo(LogoActivity.this, strGachaNo);

                    // 전체 결제 여부 저장
                    if (strCharge.equals("Y")) {
                        // 전체 결제 완료
                        UPreferences.setBoolean(LogoActivity.this,
                                getString(R.string.pref_full_version_payment), true);
                    } else {
                        // 전체 결제가 필요할 시
                        UPreferences.setBoolean(LogoActivity.this,
                                getString(R.string.pref_full_version_payment), false);
                    }

                    // secrelove 패키지 설정
                    UPreferences.setString(LogoActivity.this, getString(R.string.pref_secretlove_package), strApp);

                    // 구매 버튼 설정
                    setPaymentButton();
                } else if (nType == HttpProtocol.API_READ_LOG) {
                    // 동의 로그
                    if (UJson.getString(object, "state", "error").equals("success")) {
                        // A success state with agreement "Y" goes on, any other agreement value
                        // opens the agreement screen, and a non-success state also goes on.
                        isAgreement = UJson.getString(object, "agreement", "N").equals("Y") ? true : false;
                        if (isAgreement) {
                            goNext();
                        } else {
                            goAgreement();
                        }
                    } else {
                        goNext();
                    }
                } else if (nType == HttpProtocol.API_LIST_CID) {
                    // cid 업데이트
                    JSONArray imageArray = object.getJSONArray("image");
                    // A missing "image" or "cid" array throws, which ends in the data-error dialog
                    // in the catch.
                    JSONArray cidArray = object.getJSONArray("cid");
                    String strBookRead = UJson.getString(object, "book_read", "0");

                    // 읽은 cid 저장
                    UPreferences.setString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_read_cid), strBookRead);

                    // The stored maximum only grows: with 12 stored, a reply of 10 leaves 12 and a
                    // reply of 15 stores 15.
                    if (UUtil.getInteger(UPreferences.getString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_max_read_cid))) < UUtil.getInteger(strBookRead)) {
                        // 저장된 최대 값보다 크면 최대 값 갱신
                        UPreferences.setString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_max_read_cid), strBookRead);
                    }

                    // 엔딩 이미지 목록 저장
                    UPreferences.setString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_endding_image), imageArray.toString());
                    // 북마크 cid 목록 저장
                    UPreferences.setString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_bookmark_cid), cidArray.toString());
                }
            } catch (Exception e) {
                // A failed read-log parse still goes on, a failed cid parse shows an error that
                // finishes on OK, and member-init parse failures are ignored.
                if (nType == HttpProtocol.API_READ_LOG) {
                    // 처리 될때 까지 스킵
                    goNext();
                } else if (nType == HttpProtocol.API_LIST_CID) {
                    // cid 업데이트는 데이터를 제대로 못받은 경우 다이얼로그 보여주고 종료
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        } else {
            // 실패시
            if (nType == HttpProtocol.API_LIST_CID) {
                // Only cid-list failures are reported: disconnect and timeout get their own
                // messages, and any other code the generic data error.
                if (result.getCode().equals(HttpProtocol.ERROR_DISCONNECT)) {
                    showUDialog(DIALOG_DISCONNECT);
                } else if (result.getCode().equals(HttpProtocol.ERROR_TIMEOUT)) {
                    showUDialog(DIALOG_TIMEOUT);
                } else {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        }
    }
}
