/*
 * Plays a story chapter page by page, with a background, character and effect images, a name, a
 * line of text typed out one character at a time, background music, voice and vibration. A chapter
 * loads through loadChapterData, then sendChapter's HTTP request, then onHttpResult, then
 * startBookdown, which downloads any missing asset files before readChapter shows the start page.
 * Each page is drawn by setDisplay and revealed by nextNPCText. A tap, or the auto-play timer,
 * goes through viewerClick to nextScript, which either moves on, opens an event (choice buttons,
 * SMS or phone screens, dialogs) or ends the chapter. The steps share fields: nPageMode says
 * whether mCurrentPage or a reply in mCurrentReply is showing, and nCurPageIndex, nChoiceIndex and
 * nReplyCount say where it is. The chapter and page are saved to preferences on pause and on
 * chapter change, so a later launch can resume there.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.MyApplication;
import com.brivirio.data.BookData;
import com.brivirio.data.BookMarkData;
import com.brivirio.data.ChoiceData;
import com.brivirio.data.EventData;
import com.brivirio.data.PageData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.brivirio.vfirstloveglo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fentevia.data.DownLoadData;
import com.fentevia.task.DownloadTask;
import com.fentevia.task.HttpMultiTask;
import com.fentevia.util.UFile;
import com.fentevia.util.UJson;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to its own views, the shared dialog, its animations, the HTTP and download tasks and
 * both media players. Several of these callbacks are the only way play continues: for example, the
 * end of ani_fade_out calls nextScript, and onDownloadcompleted calls readChapter.
 */
public class ViewerActivity extends Activity implements View.OnClickListener, UDialog.UDialogClickListener,
        Animation.AnimationListener, HttpMultiTask.OnHttpTaskResultListener, DownloadTask.OnDownloadTaskListener, UMediaPlayer.OnUMediaPlayerListener {
    // dialog 타입
    private final int DIALOG_TIMEOUT = 1;
    /**
     * showUDialog stores the dialog kind in nDialogType so that the single dialog click handler
     * can tell which question was answered.
     */
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_DATA_ERROR = 7;
    private final int DIALOG_ENDDING = 8;
    private final int DIALOG_GACHA_EPISODE = 9;
    private final int DIALOG_SMS_SEND = 10;
    private final int DIALOG_SMS_SEND_REPLY = 11;
    private final int DIALOG_SMS_RECEIVE = 12;
    // 동작 구분
    private final int NEXT_LOAD_PAGE = 0; // 일반 다음 페이지
    /**
     * These outcome codes are used only inside the choice branch of nextScript, which picks one of
     * them after a reply is finished.
     */
    private final int NEXT_PAGE_TALK = 1; // 답장이 있는 다음 페이지
    private final int NEXT_PAGE_CHOICE = 2; // 선택지가 있는 다음 페이지
    private final int NEXT_SMS_RECEIVE = 3; // 강제 sms
    // 페이지 구분
    private final int PAGE_TALK = 1;
    /**
     * nPageMode holds one of these. PAGE_TALK reads mCurrentPage from the chapter page list, and
     * PAGE_CHOICE reads mCurrentReply from the reply list of the chosen option.
     */
    private final int PAGE_CHOICE = 2;
    // 자동진행
    private final int TEXT_COUNT = 1; // 텍스트 출력 증가 글자 수
    /**
     * nextNPCText reveals one more character every TEXT_TIME milliseconds, so a 20-character line
     * takes about 600 ms to appear.
     */
    private final int TEXT_TIME = 30; // 글자가 출력되는 시간
    /**
     * Per-tick delay of auto-play for lines of ten or more characters, indexed by nAutoIndex (0 or
     * 1); autoPlay checks that the index is above -1 before it reads this array.
     */
    private final int[] AUTO_TIME = { 100, 200 }; // 자동진행 시간
    // 엔딩화 구분
    private final int EPISODE_END_INDEX = 999999;
    /**
     * Created once in onCreate from this activity, so Glide ties every image request to the
     * activity's lifecycle.
     */
    private RequestManager mGlide;
    // ui
    private RelativeLayout lay_viewer;
    private ImageView iv_touch;
    private ImageView iv_auto;
    private ImageView iv_bg, iv_eff, iv_extra, iv_cter;
    private ImageView iv_cter_left, iv_cter_right;
    private ImageView iv_extra_left, iv_extra_right;
    private ImageView iv_option;
    private TextView tv_title, tv_name, tv_msg; // 메뉴 타이틀, 캐릭터 이름/대사
    private LinearLayout lay_bg, lay_cter, lay_extra, lay_eff; // 오버레이
    private ProgressBar pb_loading, pb_play_loading;
    private RelativeLayout lay_name, lay_choice, lay_msg; // 이름, 선택지 공간
    private LinearLayout lay_choice_vertical, lay_choice_horizontal; // 선택지 3개 이상, 2개
    /**
     * The vertical column is used for three or more options, so at most five options can be shown;
     * the horizontal pair serves one or two options.
     */
    private Button bt_choice_vertical[] = new Button[5]; // 세로 정렬 버튼
    private Button bt_choice_horizontal[] = new Button[2]; // 가로 정렬 버튼
    // 애니메이션 & 터치
    private Animation ani_fade_in, ani_fade_out;
    private Animation ani_left_in, ani_left_out;
    private AnimationDrawable touchAnimation;
    /**
     * isFadeOut blocks taps while a character fade-out runs, and isStoryStart blocks them while
     * the chapter title animates. isloadPlay marks a launch that resumes the chapter saved in
     * preferences.
     */
    private boolean isFadeOut, isStoryStart, isloadPlay;
    // 다이얼로그
    private UDialog mUDialog;
    /**
     * Kind of message that mUDialog shows right now; the same dialog instance is reused for every
     * message and for the download progress bar.
     */
    private int nDialogType;
    // 시스템
    private UMediaPlayer mBgmPlayer, mSoundPlayer;
    private Toast mToast;
    // 문서
    private BookData mBookData = new BookData();
    /**
     * mCurrentPage is the chapter page at nCurPageIndex, and mCurrentReply is the reply page shown
     * while nPageMode is PAGE_CHOICE.
     */
    private PageData mCurrentPage, mCurrentReply;
    /**
     * Event of the page that opened the current choice. setEventChoice sets it; the reply logic,
     * the dialogs and onActivityResult read it.
     */
    private EventData mEventData;
    /**
     * setDisplay compares each new background name with this, so a background fades in only when
     * its name changes.
     */
    private String strBufBg = ""; // 이전 배경
    // 인덱스
    private int nCurPageIndex = 0, nCurChapterCount = 0;
    /**
     * Count of characters revealed so far. readChapter sets it to EPISODE_END_INDEX to mark that
     * the chapter has already ended.
     */
    private int nNPCMsgIndex; // show text
    // 선택지
    private int nPageMode, nReplyTotal, nChoiceIndex, nReplyCount;
    /**
     * nextScript compares it with mEventData.nSelectCount for event types 3, 4 and 5, and resets
     * it to 0 when the count is reached.
     */
    private int nTouchCount; // event type 4, 5
    // 음성 전화
    private String strSmsReply = "", strTelSoundUrl = "";
    // 자동 말풍선
    private int nAutoIndex, nAutoCount;
    /**
     * isBgm and isNickName mirror the option preferences and are read again on every onResume.
     */
    private boolean isBgm, isNickName;
    /**
     * m_autoText drives the character reveal and m_autoPlay drives the auto-advance timer; both
     * are created on the main thread, so their callbacks run there.
     */
    Handler m_autoText = new Handler(), m_autoPlay = new Handler();
    // etc
    private String strNickName, strChapterID = "", strCterName = "", strScript = "";
    private int nVoiceIndex; // 쿼터/음성 선택지에 의한 선택 번호
    private String strSaveChapter = ""; // 북마크에 저장된 편 번호
    /**
     * Chapters that carry a bookmark. readChapter flags each one in preferences the first time it
     * reaches that chapter.
     */
    private List<BookMarkData> mBookMarkList;
    private DownloadTask downTask;
    /**
     * Both come from the chapter answer in onHttpResult and decide what endChapter does.
     * isGachaEpisode also stops saveData and sendLog.
     */
    private boolean isEndding, isGachaEpisode;
    /**
     * Image names whose first display unlocks an event photo, checked in setImageData.
     */
    private List<String> mEnddingImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake and turns it on, so hands-free auto-play is not interrupted by
        // the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mGlide = Glide.with(this);

        strCterName = getString(R.string.cter_name);
        // Voice index kept from an earlier quarter choice; it is reset to 0 below for a fresh
        // start.
        nVoiceIndex = UPreferences.getInt(this, getString(R.string.pref_quarter_cter));
        mEnddingImageList = Util.getEnddingImage(this);

        // 북마크
        mBookMarkList = Util.getBookMarkData(this);
        // If several bookmarks are flagged, the last one in list order becomes strSaveChapter, the
        // point that readChapter compares new bookmarks against.
        for (int i = 0; i < mBookMarkList.size(); i++) {
            if (UPreferences.getBoolean(this, getString(R.string.pref_book_mark) + mBookMarkList.get(i).strNo, false)) {
                strSaveChapter = mBookMarkList.get(i).strNo;
            }
        }

        mBgmPlayer = new UMediaPlayer(this);
        mBgmPlayer.setOnUMediaPlayerListener(this);
        mSoundPlayer = new UMediaPlayer(this);
        mSoundPlayer.setOnUMediaPlayerListener(this);

        setContentView(R.layout.activity_viewer);

        // Restores the auto-play mode: 0 and 1 are the two speeds and -1 means off.
        nAutoIndex = UPreferences.getInt(this, getString(R.string.pref_auto));

        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        // The animations and views must exist before the visibility calls below, which would
        // otherwise run on null fields.
        initAnimation();
        initLayout();

        iv_auto.setVisibility(View.GONE);
        iv_option.setVisibility(View.GONE);
        lay_choice.setVisibility(View.GONE);
        lay_msg.setVisibility(View.GONE);
        iv_bg.setVisibility(View.INVISIBLE);

        setAutoDisplay();

        Bundle bundle = getIntent().getExtras();
        // There are three kinds of start. A positive chapter ID in the extras plays that chapter.
        // Otherwise a load play resumes the saved chapter. Otherwise the quarter and chapter
        // progress are wiped and play begins at chapter 1. Without extras the activity closes.
        if (bundle != null) {
            String strID = bundle.getString(getString(R.string.extra_chapterid));
            if (UUtil.getInteger(strID) > 0) {
                strChapterID = strID;
            } else {
                isloadPlay = bundle.getBoolean(getString(R.string.extra_load_play), false);
                if (isloadPlay) {
                    strChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter));
                } else {
                    UPreferences.setString(this, getString(R.string.pref_quarter), ""); // 쿼터 해금 정보 삭제
                    UPreferences.setString(this, getString(R.string.pref_book_chapter), "0"); // 처음 화 부터
                    nVoiceIndex = 0;
                    UPreferences.setInt(this, getString(R.string.pref_quarter_cter), nVoiceIndex); // 쿼터 초기화
                    strChapterID = "1";
                }
            }
            appStart();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (mSoundPlayer != null) {
            mSoundPlayer.pause();
        }
        if (mBgmPlayer != null) {
            mBgmPlayer.pause();
        }
        // Saving here lets a later launch resume at this chapter and page.
        saveData(); // 데이터 저장(onPause) 처리
        m_autoPlay.removeCallbacks(callNextPlay);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts auto-play only if a cycle was under way: autoPlay(0) needs nAutoCount above 0,
        // which setDisplay resets and callNextPlay raises.
        autoPlay(0);
        isBgm = UPreferences.getBoolean(this, getString(R.string.pref_option_bgm), true);
        isNickName = UPreferences.getBoolean(this, getString(R.string.pref_option_nickname), true);
        strNickName = UPreferences.getString(this, getString(R.string.pref_user_nickname));

        if (mSoundPlayer != null) {
            mSoundPlayer.restart();
        }
        // A paused or playing BGM player continues with play(); any other state goes through
        // restart(). Nothing is started when the BGM option is off.
        if (isBgm && mBgmPlayer != null) {
            if (mBgmPlayer.getPlayState() == UMediaPlayer.STATE_PAUSE ||
                    mBgmPlayer.getPlayState() == UMediaPlayer.STATE_PLAY) {
                mBgmPlayer.play();
            } else {
                mBgmPlayer.restart();
            }
        }
        super.onResume();
    }

    /**
     * Shows the icon for the current step of the auto-button cycle 0, 1, -1 used in onClick.
     */
    private void setAutoDisplay() {
        if (nAutoIndex == 0) {
            iv_auto.setImageResource(R.drawable.auto_2);
        } else if (nAutoIndex == 1) {
            iv_auto.setImageResource(R.drawable.auto_1);
        } else {
            iv_auto.setImageResource(R.drawable.auto_off);
        }
    }

    /**
     * Posts one callNextPlay tick when auto-play is on and nAutoCount is above screenNum. Short
     * lines wait longer per tick: under 4 characters 600 or 800 ms, under 10 characters 200 or 300
     * ms, otherwise AUTO_TIME. For example, a 12-character line at speed 0 takes 13 ticks of 100
     * ms before callNextPlay taps, about 1.3 s plus its 50 or 500 ms delay.
     */
    private void autoPlay(int screenNum) {
        if (nAutoIndex > -1 && nAutoCount > screenNum) {
            if (strScript.length() < 4) {
                if (nAutoIndex == 0) {
                    m_autoPlay.postDelayed(callNextPlay, 600);
                } else if (nAutoIndex == 1) {
                    m_autoPlay.postDelayed(callNextPlay, 800);
                }
            } else if (strScript.length() < 10) {
                if (nAutoIndex == 0) {
                    m_autoPlay.postDelayed(callNextPlay, 200);
                } else if (nAutoIndex == 1) {
                    m_autoPlay.postDelayed(callNextPlay, 300);
                }
            } else {
                if (nAutoIndex > -1) {
                    m_autoPlay.postDelayed(callNextPlay, AUTO_TIME[nAutoIndex]);
                }
            }
        }
    }

    private void saveData() {
        // While a gacha episode plays the saved resume point is left as it was, so it stays on the
        // main story.
        if (!isGachaEpisode) {
            UPreferences.setInt(this, getString(R.string.pref_book_page), nCurPageIndex);
            UPreferences.setString(this, getString(R.string.pref_book_chapter), strChapterID); // 자동 저장
        }
    }

    @Override
    protected void onDestroy() {
        // Both timer callbacks are removed before the players are released, so no tick runs after
        // destruction.
        m_autoText.removeCallbacks(callNextText);
        m_autoPlay.removeCallbacks(callNextPlay);
        if (mSoundPlayer != null) {
            mSoundPlayer.stop();
            mSoundPlayer.destory();
            mSoundPlayer = null;
        }
        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.destory();
            mBgmPlayer = null;
        }
        if (touchAnimation != null) {
            if (touchAnimation.isRunning()) {
                touchAnimation.stop();
            }
        }
        touchAnimation = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code belongs to a screen this activity starts. 100 is the SMS chat after
        // the send question, 200 the forced SMS, 300 the SMS after the receive notice, 400 the
        // call from a type 7 choice, 500 the automatic call from a type 8 event, and 10002 the
        // payment screen.
        if (requestCode == 100) { // 채팅
            if (resultCode == RESULT_OK) {
                iv_touch.setVisibility(View.VISIBLE);
                // A zero nSelectCount gets a random tap count the first time, so in nextScript the
                // chat replies end after that many taps.
                if (mEventData.nSelectCount == 0) {
                    mEventData.nSelectCount = UUtil.getRand(10) + 3; // type 4, 5
                }
                // Replies always come from the first option; if it has none, the story moves on to
                // the next page.
                nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
                if (nReplyTotal > 0) {
                    nReplyCount = UUtil.getRand(nReplyTotal);
                    setDisplay();
                } else {
                    loadNextPage();
                }
            } else {
                loadNextPage();
            }
        } else if (requestCode == 200) { // sms
            loadNextPage();
        } else if (requestCode == 300) { // 강제 sms
            if (resultCode == RESULT_OK) { // okay
                iv_touch.setVisibility(View.VISIBLE);
                nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
                // Forced SMS replies play in order, starting with the first.
                nReplyCount = 0;
                setDisplay();
            } else {
                loadNextPage();
            }
        } else if (requestCode == 400) { // 전화 음성
            setDisplay();
        } else if (requestCode == 500) { // 자동 전화 음성
            // Accepting the call plays the replies of option 0 and cancelling plays those of
            // option 1; any other result keeps the index that setEventChoice set.
            if (resultCode == RESULT_OK) {
                nChoiceIndex = 0;
            } else if (resultCode == RESULT_CANCELED) {
                nChoiceIndex = 1;
            }
            iv_touch.setVisibility(View.VISIBLE);
            nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
            nReplyCount = 0;
            setDisplay();
        } else if (requestCode == 10002) { // 결제
            // On success the same chapter is requested again. Cancelling closes the viewer, and
            // any other result leaves the screen as it is.
            if (resultCode == RESULT_OK) {
                loadChapterData(strChapterID);
            } else if (resultCode == RESULT_CANCELED) { // except
                finish();
            }
        }
    }

    private void appStart() {
        loadChapterData(strChapterID);
    }

    /**
     * Skips to the following chapter without finishing this one; initLayout hides the iv_next view
     * unless cheat mode is on.
     */
    public void onNextClicked(View view) {
        if (!TextUtils.isEmpty(mBookData.strNextChapterID)) {
            loadChapterData(mBookData.strNextChapterID);
        }
    }

    /**
     * 챕터 끝 처리
     */

    private void endChapter() {
        // Goes on to the next chapter only for a normal chapter that names one. A gacha episode
        // shows its own closing dialog, and every other end, including an ending chapter, shows
        // the ending dialog.
        if (!TextUtils.isEmpty(mBookData.strNextChapterID) && !isEndding && !isGachaEpisode) {
            nextChapter();
        } else if (isGachaEpisode) {
            showUDialog(DIALOG_GACHA_EPISODE);
        } else {
            showUDialog(DIALOG_ENDDING);
        }
    }

    /**
     * 애니메이션 초기화
     */

    private void initAnimation() {
        ani_fade_in = AnimationUtils.loadAnimation(this, R.anim.ani_fade_in);
        ani_fade_out = AnimationUtils.loadAnimation(this, R.anim.ani_fade_out);
        ani_left_in = AnimationUtils.loadAnimation(this, R.anim.ani_left_in);
        ani_left_out = AnimationUtils.loadAnimation(this, R.anim.ani_left_out);
        // Both slide animations overshoot; their ends drive the title sequence in onAnimationEnd.
        ani_left_in.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
        ani_left_out.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
        // A tap that fades the characters out waits for this animation to end before nextScript
        // runs, so its 150 ms is the pause between pages.
        ani_fade_out.setDuration(150);
        // Every animation reports to this activity, and onAnimationEnd tells them apart by
        // identity.
        ani_fade_in.setAnimationListener(this);
        ani_fade_out.setAnimationListener(this);
        ani_left_in.setAnimationListener(this);
        ani_left_out.setAnimationListener(this);
    }

    /**
     * ui 초기화
     */

    private void initLayout() {
        // The next-chapter shortcut is visible only in cheat mode.
        if (!MyApplication.getInstance().isCheatMode) {
            findViewById(R.id.iv_next).setVisibility(View.GONE);
        }

        lay_viewer = (RelativeLayout) findViewById(R.id.lay_viewer);
        lay_viewer.setOnClickListener(this);

        iv_touch = (ImageView) findViewById(R.id.iv_touch);
        // The touch indicator's background must be an AnimationDrawable, or this cast throws.
        touchAnimation = (AnimationDrawable) iv_touch.getBackground();
        if (touchAnimation != null) {
            touchAnimation.start();
        }

        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        lay_bg = (LinearLayout) findViewById(R.id.lay_bg);
        lay_cter = (LinearLayout) findViewById(R.id.lay_cter);
        lay_eff = (LinearLayout) findViewById(R.id.lay_eff);
        lay_extra = (LinearLayout) findViewById(R.id.lay_extra);
        iv_cter = (ImageView) findViewById(R.id.iv_cter);
        iv_cter_left = (ImageView) findViewById(R.id.iv_cter_left);
        iv_cter_right = (ImageView) findViewById(R.id.iv_cter_right);
        iv_extra = (ImageView) findViewById(R.id.iv_extra);
        iv_extra_left = (ImageView) findViewById(R.id.iv_extra_left);
        iv_extra_right = (ImageView) findViewById(R.id.iv_extra_right);
        iv_eff = (ImageView) findViewById(R.id.iv_eff);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_name.setTextColor(getResources().getColor(R.color.name_color));
        tv_msg.setTextColor(getResources().getColor(R.color.msg_color));

        iv_option = (ImageView) findViewById(R.id.iv_option);
        iv_auto = (ImageView) findViewById(R.id.iv_auto);
        iv_option.setOnClickListener(this);
        iv_auto.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);

        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        pb_play_loading = (ProgressBar) findViewById(R.id.pb_play_loading);
        pb_play_loading.setProgress(0);

        lay_name = (RelativeLayout) findViewById(R.id.lay_name);
        lay_choice = (RelativeLayout) findViewById(R.id.lay_choice);
        lay_choice_vertical = (LinearLayout) findViewById(R.id.lay_choice_vertical);
        lay_choice_horizontal = (LinearLayout) findViewById(R.id.lay_choice_horizontal);
        bt_choice_vertical[0] = (Button) findViewById(R.id.bt_choice_vertical_0);
        bt_choice_vertical[1] = (Button) findViewById(R.id.bt_choice_vertical_1);
        bt_choice_vertical[2] = (Button) findViewById(R.id.bt_choice_vertical_2);
        bt_choice_vertical[3] = (Button) findViewById(R.id.bt_choice_vertical_3);
        bt_choice_vertical[4] = (Button) findViewById(R.id.bt_choice_vertical_4);
        bt_choice_horizontal[0] = (Button) findViewById(R.id.bt_choice_horizontal_0);
        bt_choice_horizontal[1] = (Button) findViewById(R.id.bt_choice_horizontal_1);

        lay_msg = (RelativeLayout) findViewById(R.id.lay_msg);
    }

    /**
     * 이벤트 초이스 처리 - 전화 / sms 등등
     */

    private void setEventChoice() {
        iv_touch.setVisibility(View.GONE); // 터치 포인트 숨김
        mEventData = mCurrentPage.mEventData;
        if (mEventData == null) return;
        final ArrayList<ChoiceData> mChoiceDataList = mEventData.mChoiceDataList;
        // Event types handled here: 4 plays the first option's replies at once, 5 asks whether to
        // send an SMS, 6 announces an incoming message with a one-second vibration, and 8 starts
        // an automatic call. Every other type shows buttons for the player to pick from.
        if (mEventData.nType == 4) { // auto chat
            nReplyCount = 0;
            nChoiceIndex = 0; // 선택지 인덱스 초기화
            nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
            nPageMode = PAGE_CHOICE;
            setDisplay();
        } else if (mEventData.nType == 5) { // auto sms
            nChoiceIndex = 0;
            showUDialog(DIALOG_SMS_SEND);
        } else if (mEventData.nType == 6) { // auto tel
            nChoiceIndex = 0;
            showUDialog(DIALOG_SMS_RECEIVE);
            playVibrator(1000);
        } else if (mEventData.nType == 8) { // 음성 전화
            nChoiceIndex = 0;
            nPageMode = PAGE_CHOICE;
            // The call screen gets the first option's sound; when it returns as request 500,
            // onActivityResult decides whose replies follow.
            strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;
            startTelActivity(500); // 자동 전화 음성
        } else {
            lay_msg.setVisibility(View.GONE);
            lay_choice.setVisibility(View.VISIBLE);
            lay_choice_vertical.setVisibility(View.GONE);
            lay_choice_horizontal.setVisibility(View.GONE);

            // More than two options use the vertical column; one or two use the horizontal pair.
            // Buttons without an option are hidden.
            if (mChoiceDataList.size() > 2) {
                lay_choice_vertical.setVisibility(View.VISIBLE);
                for (int i = 0; i < bt_choice_vertical.length; i++) {
                    if (i < mChoiceDataList.size()) {
                        bt_choice_vertical[i].setVisibility(View.VISIBLE);
                        bt_choice_vertical[i].setText(mChoiceDataList.get(i).strScript);
                    } else {
                        bt_choice_vertical[i].setVisibility(View.GONE);
                    }
                }
            } else {
                lay_choice_horizontal.setVisibility(View.VISIBLE);
                for (int i = 0; i < bt_choice_horizontal.length; i++) {
                    if (i < mChoiceDataList.size()) {
                        bt_choice_horizontal[i].setVisibility(View.VISIBLE);
                        bt_choice_horizontal[i].setText(mChoiceDataList.get(i).strScript);
                    } else {
                        bt_choice_horizontal[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Fills the shared dialog for msgType and remembers it in nDialogType for onClick(UDialog,
     * int). The ending dialog offers a bookmark button only when bookmarks exist.
     */
    private void showUDialog(int msgType) {
        nDialogType = msgType;
        switch (nDialogType) {
            case DIALOG_GACHA_EPISODE:
                mUDialog.setText(getString(R.string.dialog_gacha_episode));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_SMS_SEND:
                mUDialog.setText(getString(R.string.dialog_sms_send, strCterName));
                mUDialog.setButton(getString(R.string.dialog_btn_sms_tiresome), getString(R.string.dialog_btn_sms_send));
                break;
            case DIALOG_SMS_RECEIVE:
            case DIALOG_SMS_SEND_REPLY:
                mUDialog.setText(getString(R.string.dialog_sms_receive, strCterName));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_ENDDING:
                mUDialog.setText(getString(R.string.dialog_endding_normal));
                if (mBookMarkList.size() > 0) {
                    mUDialog.setButton(getString(R.string.dialog_btn_out), getString(R.string.dialog_btn_bookmark));
                } else {
                    mUDialog.setButton(getString(R.string.dialog_btn_out));
                }
                break;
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
        }
        mUDialog.setCancel(false);
        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();
    }

    private void showToast(String msg) {
        // The previous toast is cancelled first, so quick messages replace each other instead of
        // queuing. A null toast from the helper is skipped.
        if (mToast != null) {
            mToast.cancel();
        };
        mToast = Util.showCustomToast(this, msg, Toast.LENGTH_SHORT);
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * 편 데이터 불러오기/연속으로 플레이 선택했을 때 처리부분
     *
     * @param chapterID
     */

    private void loadChapterData(String chapterID) {
        // A pending quarter chapter, stored by a type 10 or 11 choice in onChoiceClick, replaces
        // the requested chapter once and is then cleared.
        String strQuarterID = UPreferences.getString(this, getString(R.string.pref_quarter));
        if (TextUtils.isEmpty(strQuarterID)) {
            strChapterID = chapterID;
        } else {
            strChapterID = strQuarterID;
            UPreferences.setString(this, getString(R.string.pref_quarter), "");
        }
        boolean isPayment = UPreferences.getBoolean(this, getString(R.string.pref_full_version_payment), false);
        // Payment gate: an unpaid user is sent to PaymentActivity for chapters from 6 up to, but
        // not including, the gacha episode number, and only when that number is positive. For
        // example, with gacha episode 20 and no payment, chapter 7 opens the payment screen while
        // chapter 3 or 20 loads.
        boolean isNotPay = (!isPayment) && UUtil.getInteger(strChapterID) >= UUtil.getInteger("6");
        boolean isPayLimit = UUtil.getInteger(strChapterID) < UUtil.getInteger(Util.getGachaEpisodeNo(this));
        boolean isPayVersion = UUtil.getInteger(Util.getGachaEpisodeNo(this)) > 0;
        if (isNotPay && isPayLimit && isPayVersion) {
            startActivityForResult(new Intent(this, PaymentActivity.class), 10002);
        } else {
            // Clears the media and image names remembered in UDefine before a new chapter is
            // requested.
            UDefine.SAVE_BGM = "";
            UDefine.SAVE_BG = "";
            UDefine.SAVE_CTER = "";
            UDefine.SAVE_REPLY_CTER = "";
            UDefine.SAVE_EFFECT = "";
            UDefine.SAVE_REPLY_EFFECT = "";
            // Counts the chapter requests made in this session; readChapter raises a zero to 1.
            nCurChapterCount++;
            sendChapter();
        }
    }

    /**
     * Parses the chapter through mBookData.setData, picks the start page and builds the list of
     * missing asset files. It then downloads them behind a progress dialog or goes straight to
     * readChapter. A failed parse deletes the chapter's JSON file and closes the viewer.
     */
    public void startBookdown(String bid, String cid) {
        UDefine.SAVE_REPLY_CTER = "";
        UDefine.SAVE_REPLY_EXTRA = "";
        UDefine.SAVE_REPLY_EFFECT = "";
        UDefine.SAVE_REPLY_CTER_POS = 0;
        UDefine.SAVE_REPLY_EXTRA_POS = 0;

        UDefine.SAVE_CTER = "";
        UDefine.SAVE_EXTRA = "";
        UDefine.SAVE_EFFECT = "";
        UDefine.SAVE_CTER_POS = 0;
        UDefine.SAVE_EXTRA_POS = 0;

        if(mBookData.setData(this, bid, cid)) {
            // The saved page is reused only when the saved chapter is this one. For example, with
            // chapter 3 page 12 saved, loading chapter 3 starts at page 12 and loading chapter 4
            // starts at page 0.
            String strCID = UPreferences.getString(this, getString(R.string.pref_book_chapter));
            if(UUtil.getInteger(strChapterID) == UUtil.getInteger(strCID)) {
                nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page));
            } else {
                nCurPageIndex = 0;
            }

            // A chapter left on its last page restarts from page 0 when it is opened normally and
            // cheat mode is off. A load play keeps that last page, so readChapter finds
            // nCurPageIndex + 1 equal to the page count and ends the chapter at once.
            boolean isLastPage = (mBookData.mPageDataList.size() - 1) == UPreferences.getInt(this, getString(R.string.pref_book_page));
            boolean isLastPlay = (!TextUtils.isEmpty(strCID)) && (!isloadPlay)
                    && (UUtil.getInteger(mBookData.strChapterID) == UUtil.getInteger(strCID)) && isLastPage;
            if((isLastPlay) && (!MyApplication.getInstance().isCheatMode)) {
                nCurPageIndex = 0;
            }

            // A start at page 0 plays the title animation in readChapter before the first page.
            isStoryStart = nCurPageIndex == 0; // 재생 시작 표시

            // isloadPlay affects only the first chapter loaded after launch.
            isloadPlay = false;

            // hashData gathers asset names as keys, so each name is checked once however many
            // pages use it. Util.setDownList then fills hashDown, whose keys the loop below treats
            // as download URLs.
            Hashtable<String, String> hashData = new Hashtable<>();
            Hashtable<String, String> hashDown = new Hashtable<>();
            String strDownUrl = mBookData.strDownUrl;
            String strSharedUrl = mBookData.strSharedUrl;

            // bgm 외 다운로드 파일
            for (String strSound : mBookData.arrSoundList) {
                setDownList(hashData, strSound);
            }
            // 본문 다운로드 리스트
            for (PageData pageData : mBookData.mPageDataList) {
                setDownList(hashData, pageData.strBg);
                setDownList(hashData, pageData.strBgm);
                setDownList(hashData, pageData.strCter);
                setDownList(hashData, pageData.strExtra);
                setDownList(hashData, pageData.strEff);
                setDownList(hashData, pageData.strSound);
                final EventData eventData = pageData.mEventData;
                // Option sounds and the assets of every reply page are gathered too, so assets
                // used inside events come down with the chapter.
                if (eventData != null) {
                    for (ChoiceData choiceData : eventData.mChoiceDataList) {
                        setDownList(hashData, choiceData.strSound);
                        for (PageData replyData : choiceData.mReplyDataList) {
                            setDownList(hashData, replyData.strBg);
                            setDownList(hashData, replyData.strBgm);
                            setDownList(hashData, replyData.strCter);
                            setDownList(hashData, replyData.strExtra);
                            setDownList(hashData, replyData.strEff);
                            setDownList(hashData, replyData.strSound);
                        }
                    }
                }
            }
            Enumeration<String> names = hashData.keys();
            // The enumeration is read one element per step; its count matches the table size
            // because nothing is added during the loop.
            for (int i = 0; i < hashData.size(); i++) {
                String fileName = names.nextElement();
                if (!TextUtils.isEmpty(fileName)) {
                    Util.setDownList(this, hashDown, strDownUrl, strSharedUrl, fileName);
                }
            }

            // 다운로드
            Enumeration<String> urls = hashDown.keys();
            ArrayList<DownLoadData> arrList = new ArrayList<>();
            try {
                for (int i = 0; i < hashDown.size(); i++) {
                    DownLoadData downData = new DownLoadData();
                    String url = urls.nextElement();
                    // The saved file name is the URL's last path segment, so "a/b/c.png" is saved
                    // as "c.png"; shared files go to the shared folder and the others to the
                    // resource folder.
                    downData.strSaveFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    if(UDefine.isSharedFile(downData.strSaveFileName)) { // 공유파일 처리
                        downData.strSavePath = UDefine.SHARED_PATH(this);
                    } else {
                        downData.strSavePath = UDefine.RES_PATH(this);
                    }
                    downData.strUrl = url;
                    File mFile = new File(downData.strSavePath, downData.strSaveFileName);
                    // Files already on disk are left out of the download task.
                    if(!mFile.exists()) {
                        arrList.add(downData);
                    }
                }
            } catch (Exception e) {}

            int nDownMax = hashDown.size();
            // When hashDown has entries, the progress dialog opens and onDownloadcompleted later
            // calls readChapter; an empty table reads the chapter right away.
            if (nDownMax > 0) {
                mUDialog.setTitle(getString(R.string.dialog_progress_title));
                mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nDownMax);
                mUDialog.setButton(UDialog.BUTTON_COUNT_ZERO);
                mUDialog.setCancelable(false);
                mUDialog.showDialog();

                downTask = null;
                downTask = new DownloadTask(this, 0, arrList, false);
                downTask.setOnDownloadTaskListener(this);
                downTask.execute();
            } else {
                readChapter();
            }
        } else {
            // 에러
            // 현재 챕터 데이터만 삭제하고 목록으로 이동한다
            UFile.deleteFile(new File(UDefine.BASE_PATH(this), UDefine.FILE_JSON(strChapterID)));
            finish();
        }
    }

    /**
     * 챕터 내용 불러오기
     */

    private void sendChapter() {
        // 불러오는 중에는 배경음악 중지
        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
        }
        // Hides the page while it loads. pb_loading stays visible until onHttpResult, and
        // viewerClick advances only while it is gone.
        iv_auto.setVisibility(View.GONE);
        iv_option.setVisibility(View.GONE);
        lay_choice.setVisibility(View.GONE);
        lay_msg.setVisibility(View.GONE);
        iv_bg.setVisibility(View.INVISIBLE);
        lay_cter.setVisibility(View.INVISIBLE);
        lay_extra.setVisibility(View.INVISIBLE);
        pb_loading.setVisibility(View.VISIBLE);
        HttpProtocol httpProtocol = new HttpProtocol();
        // onHttpResult recognises request command 10 as the chapter answer.
        HttpMultiTask httpTask = new HttpMultiTask(this, 10);
        httpTask.setOnHttpTaskResultListener(this);
        httpTask.execute(getString(R.string.url_episode), httpProtocol.getChapter(this, strChapterID));
    }

    /**
     * json 데이터 읽고 출력
     */

    private void readChapter() {
        // 책갈피에 저장됨
        for (BookMarkData data : mBookMarkList) {
            final String strBookMarkNo = data.strNo; // 북마크에 설정된 번호
            if (strBookMarkNo.equals(strChapterID)) { // 북마크에 설정된 번호와 "화"가 동일하다면 true
                if(UPreferences.getBoolean(this, getString(R.string.pref_book_mark) + strBookMarkNo)) continue; // 이미 책갈피에 저장 되었으면 실행 하지 않는다.
                UPreferences.setBoolean(this, getString(R.string.pref_book_mark) + strBookMarkNo, true);
                // A toast appears only for a bookmark beyond the one saved at launch. For example,
                // with strSaveChapter 5, a bookmark at chapter 8 gives a toast and one at chapter
                // 3 does not.
                if(UUtil.getInteger(strSaveChapter) < UUtil.getInteger(strBookMarkNo)) {
                    showToast(getString(R.string.toast_book_mark_point));
                }
            }
        }

        // First pass of a fresh chapter: only the title shows and slides in. onAnimationEnd then
        // slides it out and calls readChapter again, now with isStoryStart false.
        if(isStoryStart) {
            lay_msg.setVisibility(View.GONE);
            iv_touch.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            iv_option.setVisibility(View.GONE);
            iv_bg.setVisibility(View.GONE);
            iv_auto.setVisibility(View.GONE);
            iv_cter.setVisibility(View.GONE);
            tv_title.setText(mBookData.strTitle);
            tv_title.startAnimation(ani_left_in);
            isStoryStart = false;
        } else {
            tv_title.setVisibility(View.GONE);
            iv_option.setVisibility(View.VISIBLE);
            iv_auto.setVisibility(View.VISIBLE);

            if (nCurChapterCount == 0) {
                nCurChapterCount = 1;
            }

            // Cheat mode always starts at the first page.
            if (MyApplication.getInstance().isCheatMode) {
                nCurPageIndex = 0;
            }

            // A saved page beyond the list is clamped to the last page; an empty list leaves the
            // index at 0.
            if(mBookData.mPageDataList.size() > 0) {
                if (mBookData.mPageDataList.size() <= nCurPageIndex) {
                    nCurPageIndex = mBookData.mPageDataList.size() - 1;
                }
                mCurrentPage = mBookData.mPageDataList.get(nCurPageIndex);
            } else {
                nCurPageIndex = mBookData.mPageDataList.size();
            }

            final int nPageIndex = nCurPageIndex + 1;
            nPageMode = PAGE_TALK;
            // 엔딩화 처리
            boolean isEnd = nNPCMsgIndex < EPISODE_END_INDEX && nPageIndex >= mBookData.mPageDataList.size();
            if (isEnd) {
                nNPCMsgIndex = EPISODE_END_INDEX;
                endChapter();
            } else {
                setDisplay();
            }

            if(!isGachaEpisode) {
                sendLog(); // send user log to server
            }
        }
    }

    /**
     * 화면 출력 부분
     */

    private void setDisplay() {
        // Draws one page. It picks mPageData by mode and updates progress, auto-play, music, the
        // four image layers, the name and the text. The text is then revealed through displayNPC,
        // unless the background fades in first; in that case onAnimationEnd calls displayNPC.
        nAutoCount = 0; // 자동 말풍선 카운트 초기화
        nNPCMsgIndex = 0; // 텍스트 출력 초기화
        iv_touch.setVisibility(View.GONE);
        PageData mPageData = null;
        if (nPageMode == PAGE_TALK) {
            mPageData = mBookData.mPageDataList.get(nCurPageIndex);
            mCurrentPage = mPageData;
        } else {
            // An option without replies goes straight to the next chapter page through the
            // pre-increment; for example, page 4 with an empty option shows page 5.
            if (mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() == 0) {
                nPageMode = PAGE_TALK;
                mPageData = mBookData.mPageDataList.get(++nCurPageIndex);
                mCurrentPage = mPageData;
            } else {
                mPageData = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount);
                mCurrentReply = mPageData;
            }
        }
        // The bar runs from 0 to the last page index, so a 10-page chapter has a maximum of 9.
        pb_play_loading.setMax(mBookData.mPageDataList.size() - 1);
        pb_play_loading.setProgress(nCurPageIndex);

        // 자동 진행 처리
        if (nAutoIndex > -1) {
            // strScript sets both autoPlay's delay per tick and the number of ticks callNextPlay
            // counts.
            strScript = mPageData.strScript;
            autoPlay(-1);
        }

        if (!TextUtils.isEmpty(mPageData.strBgm)) {
            if (mBgmPlayer != null) { // 배경음은 이펙트보다 먼저 처리
                if (UPreferences.getBoolean(this, getString(R.string.pref_option_bgm), true)) {
                    if (UDefine.isSharedFile(mPageData.strBgm)) {
                        mBgmPlayer.play(UDefine.SHARED_PATH(this) + Util.getHashCode(mPageData.strBgm), true);
                    } else {
                        mBgmPlayer.play(UDefine.RES_PATH(this) + Util.getHashCode(mPageData.strBgm), true);
                    }
                }
            }
        }

        // 이미지 데이터 셋팅
        if (mPageData.strBg.indexOf(".") > -1) {
            // A name containing a dot is treated as a file. Any other name hides the layer and
            // clears its tag, so the next image loads again.
            if(UDefine.isSharedFile(mPageData.strBg)) { // 갤러리 이미지 공유
                setImageData(lay_bg, iv_bg, UDefine.SHARED_PATH(this), mPageData.strBg);
            } else {
                setImageData(lay_bg, iv_bg, UDefine.RES_PATH(this), mPageData.strBg);
            }
            // The background fades in only when its name differs from the previous page's, and
            // never for an empty name.
            if (strBufBg.equals(mPageData.strBg)) {
                mPageData.isBgFadeIn = false;
            } else {
                mPageData.isBgFadeIn = (!TextUtils.isEmpty(mPageData.strBg));
            }
        } else {
            iv_bg.setVisibility(View.INVISIBLE);
            lay_bg.setTag("");
        }
        // Stored even when there is no background, so after a page without one, the same image as
        // before fades in again.
        strBufBg = mPageData.strBg; // reset buffer
        if (mPageData.isBgFadeIn) {
            iv_bg.startAnimation(ani_fade_in);
        }
        if (mPageData.strCter.indexOf(".") > -1) {
            if(UDefine.isSharedFile(mPageData.strCter)) { // 갤러리 이미지 공유
                setImageData(lay_cter, iv_cter, UDefine.SHARED_PATH(this), mPageData.strCter);
            } else {
                setImageData(lay_cter, iv_cter, UDefine.RES_PATH(this), mPageData.strCter);
            }
        } else {
            iv_cter.setVisibility(View.INVISIBLE);
            lay_cter.setTag("");
        }

        if (mPageData.strExtra.indexOf(".") > -1) {
            if(UDefine.isSharedFile(mPageData.strExtra)) { // 갤러리 이미지 공유
                setImageData(lay_extra, iv_extra, UDefine.SHARED_PATH(this), mPageData.strExtra);
            } else {
                setImageData(lay_extra, iv_extra, UDefine.RES_PATH(this), mPageData.strExtra);
            }
        } else {
            iv_extra.setVisibility(View.INVISIBLE);
            lay_extra.setTag("");
        }

        if (mPageData.strEff.indexOf(".") > -1) {
            if(UDefine.isSharedFile(mPageData.strEff)) { // 갤러리 이미지 공유
                setImageData(lay_eff, iv_eff, UDefine.SHARED_PATH(this), mPageData.strEff);
            } else {
                setImageData(lay_eff, iv_eff, UDefine.RES_PATH(this), mPageData.strEff);
            }
        } else {
            iv_eff.setVisibility(View.INVISIBLE);
            lay_eff.setTag("");
        }

        // These values come from mCurrentPage in talk mode and from mCurrentReply in choice mode.
        String strLeft = "", strRight = "", strEff = "";
        int nLeft = -1, nRight = -1;
        if (nPageMode == PAGE_TALK) {
            strLeft = mCurrentPage.strCter;
            strRight = mCurrentPage.strExtra;
            strEff = mCurrentPage.strEff;
            nLeft = mCurrentPage.nCterPos;
            nRight = mCurrentPage.nExtraPos;
        } else if (nPageMode == PAGE_CHOICE) {
            strLeft = mCurrentReply.strCter;
            strRight = mCurrentReply.strExtra;
            strEff = mCurrentReply.strEff;
            nLeft = mCurrentReply.nCterPos;
            nRight = mCurrentReply.nExtraPos;
        }
        // While the background fades, the characters and effect stay hidden; displayNPC shows them
        // when the fade ends.
        if (mPageData.isBgFadeIn) {
            lay_cter.setVisibility(View.INVISIBLE);
            lay_extra.setVisibility(View.INVISIBLE);
            iv_eff.setVisibility(View.INVISIBLE);
        } else {
            if (strLeft.indexOf(".") < 0) lay_cter.setVisibility(View.INVISIBLE);
            if (strRight.indexOf(".") < 0) lay_extra.setVisibility(View.INVISIBLE);
            if (strEff.indexOf(".") < 0) iv_eff.setVisibility(View.INVISIBLE);
        }
        // 좌우 위치 표시
        iv_cter_left.setVisibility(View.GONE);
        iv_cter_right.setVisibility(View.GONE);
        // Position code 1 uses the right marker and 2 the left. INVISIBLE keeps the marker's space
        // in the layout, while GONE removes it.
        if (nLeft == 1) { // 우측
            iv_cter_right.setVisibility(View.INVISIBLE);
        } else if (nLeft == 2) { // 좌측
            iv_cter_left.setVisibility(View.INVISIBLE);
        }

        iv_extra_left.setVisibility(View.GONE);
        iv_extra_right.setVisibility(View.GONE);
        if (nRight == 1) { // 우측
            iv_extra_right.setVisibility(View.INVISIBLE);
        } else if (nRight == 2) { // 좌측
            iv_extra_left.setVisibility(View.INVISIBLE);
        }

        if(TextUtils.isEmpty(mPageData.strName)) {
            tv_name.setVisibility(View.GONE);
        } else {
            tv_name.setVisibility(View.VISIBLE);
            String strKeyName = mPageData.strName;
            // Name placeholders become the user's nickname only when the girl_name resource is not
            // empty, the option is on and a nickname exists. A name exactly equal to the narration
            // literal is replaced as well.
            if (!TextUtils.isEmpty(getString(R.string.girl_name))) {
                boolean isVisibleName = UPreferences.getBoolean(this, getString(R.string.pref_option_nickname), true);
                String strName = UPreferences.getString(this, getString(R.string.pref_user_nickname));
                if(isVisibleName && !TextUtils.isEmpty(strName)) {
                    // The names and the nickname are taken as plain text.
                    strKeyName = mPageData.strName.replace(getString(R.string.girl_name), strName);
                    strKeyName = strKeyName.replace(getString(R.string.girl_name1), strName);
                    strKeyName = strKeyName.replace(getString(R.string.girl_name2), strName);
                    if (strKeyName.equals("나")) { // 나레이션 처리를 위해 예외 처리
                        strKeyName = strKeyName.replace("나", strName);
                    }
                }
            }
            tv_name.setText(strKeyName);
        }
        // The whole line is first set in a transparent colour, so it takes its full layout while
        // nextNPCText reveals it.
        if (!TextUtils.isEmpty(mPageData.strScript)) {
            String strKeyScript = mPageData.strScript;
            if(isNickName && !TextUtils.isEmpty(strNickName)) {
                strKeyScript = strKeyScript.replace(getString(R.string.girl_name), strNickName);
                strKeyScript = strKeyScript.replace(getString(R.string.girl_name1), strNickName);
                strKeyScript = strKeyScript.replace(getString(R.string.girl_name2), strNickName);
            }
            SpannableStringBuilder spanText = new SpannableStringBuilder(strKeyScript);
            spanText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, strKeyScript.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_msg.setText(spanText);
        }

        lay_msg.setVisibility(View.GONE);

        if (!mPageData.isBgFadeIn) {
            displayNPC();
        }

        // The vibration length in ms comes from the page, and vibration only happens when the
        // vibration option is on.
        if (mPageData.nVib > 0) {
            if (UPreferences.getBoolean(this, getString(R.string.pref_option_vib), true)) {
                playVibrator(mPageData.nVib);
            }
        }
    }

    /**
     * 캐릭터 출력/NCP 메세지 표시
     */

    private void displayNPC() {
        // Shows each of the character, extra and effect layers that has a file name. setDisplay
        // calls it at once, or onAnimationEnd calls it after the background fade.
        String strLeft = "", strRight = "", strEff = "";
        if (nPageMode == PAGE_TALK) {
            strLeft = mCurrentPage.strCter;
            strRight = mCurrentPage.strExtra;
            strEff = mCurrentPage.strEff;
        } else if (nPageMode == PAGE_CHOICE) {
            strLeft = mCurrentReply.strCter;
            strRight = mCurrentReply.strExtra;
            strEff = mCurrentReply.strEff;
        }
        if (strEff.indexOf(".") > -1) {
            iv_eff.setVisibility(View.VISIBLE);
        }
        if (strRight.indexOf(".") > -1) {
            lay_extra.setVisibility(View.VISIBLE);
        }
        if (strLeft.indexOf(".") > -1) {
            lay_cter.setVisibility(View.VISIBLE);
        }
        displayNPCMsg();
    }

    private void displayNPCMsg() {
        lay_msg.setVisibility(View.VISIBLE);
        iv_touch.setVisibility(View.GONE);
        // Starts the reveal timer: each callNextText tick runs nextNPCText, which posts the next
        // tick until the whole line is visible.
        m_autoText.postDelayed(callNextText, TEXT_TIME);
        String strSound = "", strName = "";
        if (nPageMode == PAGE_TALK) {
            strSound = mCurrentPage.strSound;
            strName = mCurrentPage.strName;
        } else if (nPageMode == PAGE_CHOICE) {
            strSound = mCurrentReply.strSound;
            strName = mCurrentReply.strName;
        }

        // 이름 영역 표시
        if (TextUtils.isEmpty(strName)) {
            lay_name.setVisibility(View.GONE);
        } else {
            lay_name.setVisibility(View.VISIBLE);
        }
        // 사운드 처리
        if(!TextUtils.isEmpty(strSound)) {
            if (mSoundPlayer != null) {
                // Any earlier voice is stopped first so clips do not overlap. The new one plays
                // once, not looped, and only when the sound option is on.
                mSoundPlayer.stop();
                boolean isSound = UPreferences.getBoolean(this, getString(R.string.pref_option_sound), true);
                if (isSound) {
                    if(UDefine.isSharedFile(strSound)) {
                        mSoundPlayer.play(UDefine.SHARED_PATH(this) + Util.getHashCode(strSound), false);
                    } else {
                        mSoundPlayer.play(UDefine.RES_PATH(this) + Util.getHashCode(strSound), false);
                    }
                }
            }
        }
    }

    /**
     * 텍스트 출력
     */

    private void nextNPCText() {
        if (mBookData.mPageDataList.size() - 1 < nCurPageIndex) {
            nCurPageIndex = mBookData.mPageDataList.size() - 1;
        }
        // Each tick reveals one more character by moving the start of the transparent span. A
        // 5-character line is fully shown on the fifth tick, when the touch indicator appears.
        nNPCMsgIndex++;
        if (nPageMode == PAGE_TALK) {
            strScript = mCurrentPage.strScript;
        } else if (nPageMode == PAGE_CHOICE) {
            strScript = mCurrentReply.strScript;
        }
        // The nickname replacement matches setDisplay and viewerClick, so the lengths agree with
        // the text shown.
        if(isNickName && !TextUtils.isEmpty(strNickName)) {
            strScript = strScript.replace(getString(R.string.girl_name), strNickName);
            strScript = strScript.replace(getString(R.string.girl_name1), strNickName);
            strScript = strScript.replace(getString(R.string.girl_name2), strNickName);
        }
        if (strScript.length() > nNPCMsgIndex) {
            SpannableStringBuilder spanText = new SpannableStringBuilder(strScript);
            spanText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), nNPCMsgIndex, strScript.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_msg.setText(spanText);
            m_autoText.postDelayed(callNextText, TEXT_TIME);
        } else {
            tv_msg.setText(strScript);
            m_autoText.removeCallbacks(callNextText);
            iv_touch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 진동 재생
     *
     * @param vibMillis
     */

    private void playVibrator(int vibMillis) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibMillis);
    }

    /**
     * 이미지 데이터 표시
     */

    public void setImageData(final LinearLayout lay, final ImageView iv, String strPath, final String strName) {
        // The first time an image from the ending list appears, a preference flag records it and a
        // toast announces the new event photo.
        for (String strEvent : mEnddingImageList) {
            if (strEvent.equals(strName)) {
                if (!UPreferences.getBoolean(this,
                        getString(R.string.pref_event_img) + strEvent)) {
                    UPreferences.setBoolean(this,
                            getString(R.string.pref_event_img)
                                    + strEvent, true);
                    showToast(getString(R.string.toast_event_photo));
                }
            }
        }

        // Util.getHashCode's result is the file name loaded from disk, and it is also kept as the
        // layer's tag.
        final String imgName = Util.getHashCode(strName);
        iv.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(imgName)) {
            iv.setImageResource(R.drawable.empty);
        } else {

            String strTag = (String) lay.getTag();
            if (strTag != null && strTag.equals(imgName)) { // 동일한 이미지 사용시 표시만 하고 다운로드 하지 않는다
                return;
            }

            // No new load starts while the activity is finishing.
            if (isFinishing()) return;
            // Only a layer that had no image is blanked first; otherwise the old image stays until
            // the new one arrives.
            if (TextUtils.isEmpty(strTag)) { // 최초 호출
                iv.setImageResource(R.drawable.empty);
            }

            // Loads the file as a bitmap with memory and disk caching off. The tag is set only on
            // success, so an image that failed is loaded again the next time it is asked for.
            mGlide.load(strPath + imgName).asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            lay.setTag(imgName);
                            iv.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            iv.setImageResource(R.drawable.empty);
                        }
                    });
        }
    }

    /**
     * 다음 페이지로 이동
     */

    private void loadNextPage() {
        // Moving past the last page clamps the index and shows nothing new; otherwise the next
        // page shows in talk mode.
        nCurPageIndex++;
        if (nCurPageIndex >= mBookData.mPageDataList.size()) {
            nCurPageIndex = mBookData.mPageDataList.size() - 1;
        } else {
            nPageMode = PAGE_TALK;
            setDisplay();
        }
    }

    /**
     * 다운로드 목록 추가
     *
     * @param hashData
     * @param strPageData
     */

    private void setDownList(Hashtable<String, String> hashData, String strPageData) {
        // Only the key matters, so a name used by many pages is stored once.
        hashData.put(strPageData, "ok");
    }

    /**
     * 실제 다운로드 처리
     *
     * @param hashData
     * @param strDownURL
     * @param strPageData
     */

    private void setDownList(Hashtable<String, String> hashData, String strDownURL, String strSharedURL, String strPageData) {
        if (!TextUtils.isEmpty(strPageData)) {
            if (strPageData.indexOf(".") > -1) {
                String strFileName = Util.getHashCode(strPageData);
                if(UDefine.isSharedFile(strPageData)) { // 공유 자원 처리
                    File fileShared = new File(UDefine.SHARED_PATH(this), strFileName);
                    if (!fileShared.exists()) {
                        File file = new File(UDefine.SHARED_PATH(this), strPageData);
                        if (!file.exists()) {
                            hashData.put(strSharedURL + strPageData, "down");
                        } else {
                            file.renameTo(fileShared);
                        }
                    }
                } else {
                    File fileRes = new File(UDefine.RES_PATH(this), strFileName);
                    if (!fileRes.exists()) {
                        File file = new File(UDefine.RES_PATH(this), strPageData);
                        if (!file.exists()) {
                            hashData.put(strDownURL + strPageData, "down");
                        } else {
                            file.renameTo(fileRes);
                        }
                    }
                }
            }
        }
    }

    private void nextChapter() {
        if (!TextUtils.isEmpty(mBookData.strNextChapterID)) {
            pb_play_loading.setProgress(0);
            iv_bg.setVisibility(View.INVISIBLE);
            lay_cter.setVisibility(View.INVISIBLE);
            lay_extra.setVisibility(View.INVISIBLE);
            iv_eff.setVisibility(View.INVISIBLE);
            // loadChapterData has already switched strChapterID, so saveData records page 0 of the
            // new chapter. startBookdown then finds the stored chapter equal to this one and
            // starts from that page.
            loadChapterData(mBookData.strNextChapterID);
            nCurPageIndex = 0;
            saveData(); // 자동 저장
        }
    }

    /**
     * 말풍선 진행 비교
     * 1. 다음 화 체크
     * - 다음 화로 이동
     * - 엔딩화 이동
     * 2. 이벤트 여부 체크
     */

    private void nextScript() {
        // Decides what a tap does once a line has finished. In talk mode it ends the chapter on
        // the last page, opens the page's event if it has options, or loads the next page. In
        // choice mode it counts the reply and picks an outcome by event type.
        int nNextPage = NEXT_LOAD_PAGE;
        if (nPageMode == PAGE_TALK) {
            if (nCurPageIndex + 1 == mBookData.mPageDataList.size()) {
                endChapter();
            } else {
                if (mBookData.mPageDataList.size() <= nCurPageIndex) {
                    return;
                }
                // A page whose event has no options is treated as a plain page.
                if (mBookData.mPageDataList.get(nCurPageIndex).mEventData != null) {
                    if (mBookData.mPageDataList.get(nCurPageIndex).mEventData.mChoiceDataList.size() > 0) {
                        nPageMode = PAGE_CHOICE;
                        nReplyCount = 0;
                    }
                }
                if (nPageMode == PAGE_CHOICE) {
                    setEventChoice();
                } else {
                    loadNextPage();
                }
            }
        } else if (nPageMode == PAGE_CHOICE) {
            nReplyCount++;
            // Auto chat shows random replies until the tap count reaches nSelectCount, then loads
            // the next page; with nSelectCount 5 the fifth tap moves on.
            if (mEventData.nType == 4) { // auto chat
                nTouchCount++;
                if (nTouchCount == mEventData.nSelectCount) {
                    nTouchCount = 0;
                    nNextPage = NEXT_LOAD_PAGE;
                } else {
                    nNextPage = NEXT_PAGE_CHOICE;
                    nReplyCount = UUtil.getRand(nReplyTotal);
                }
            } else if (mEventData.nType == 5) { // auto sms
                nTouchCount++;
                if (nTouchCount == mEventData.nSelectCount) {
                    nTouchCount = 0;
                    nNextPage = NEXT_SMS_RECEIVE;
                } else {
                    nNextPage = NEXT_PAGE_CHOICE;
                    nReplyCount = UUtil.getRand(nReplyTotal);
                }
            } else if (nReplyTotal <= nReplyCount) {
                // Type 2: only the option equal to mEventData.nIndex moves on. Any other option
                // returns to the talk page, whose next tap opens the same choice again.
                if (mEventData.nType == 2) {
                    if (nChoiceIndex == mEventData.nIndex) {
                        nNextPage = NEXT_LOAD_PAGE;
                    } else {
                        nNextPage = NEXT_PAGE_TALK;
                    }
                } else if (mEventData.nType == 3) {
                    if (nChoiceIndex == mEventData.nIndex) {
                        nTouchCount++;
                        if (nTouchCount == mEventData.nSelectCount) {
                            nTouchCount = 0;
                            nNextPage = NEXT_LOAD_PAGE;
                        } else {
                            nNextPage = NEXT_PAGE_TALK;
                        }
                    } else {
                        nNextPage = NEXT_PAGE_TALK;
                    }
                } else {
                    nNextPage = NEXT_LOAD_PAGE;
                }
            } else {
                nNextPage = NEXT_PAGE_CHOICE;
            }
            // NEXT_LOAD_PAGE loads the next page, NEXT_PAGE_TALK redisplays the current talk page,
            // NEXT_PAGE_CHOICE shows the next reply, and NEXT_SMS_RECEIVE raises the forced SMS
            // dialog.
            if (nNextPage == NEXT_LOAD_PAGE) { // 다음 페이지
                loadNextPage();
            } else if (nNextPage == NEXT_PAGE_TALK) { // 선택지 페이지
                nPageMode = PAGE_TALK;
                setDisplay();
            } else if (nNextPage == NEXT_PAGE_CHOICE) { // 표시될 답변이 있는 경우
                nPageMode = PAGE_CHOICE;
                setDisplay();
            } else if (nNextPage == NEXT_SMS_RECEIVE) { // sms received
                showUDialog(DIALOG_SMS_SEND_REPLY);
                playVibrator(1000);
            }
        }
        // Clears the flag set when viewerClick started a fade-out.
        isFadeOut = false;
    }

    /**
     * 플레이 로그 전송
     */

    private void sendLog() {
        // Records this chapter as the last read and raises the highest read chapter if needed,
        // then sends the read log: with a maximum of 4, chapter 7 stores 7 and chapter 2 leaves 4.
        String strRead = UUtil.getString(this, R.string.pref_read_cid);
        String strMaxRead = UUtil.getString(this, R.string.pref_max_read_cid);
        UPreferences.setString(this, strRead, strChapterID);
        String strFinal = UPreferences.getString(this, strMaxRead);
        if (UUtil.getInteger(strFinal) < UUtil.getInteger(strChapterID)) {
            UPreferences.setString(this, strMaxRead, strChapterID);
        }
        HttpProtocol httpProtocol = new HttpProtocol();
        HttpMultiTask httpTask = new HttpMultiTask(this, HttpProtocol.API_READ_LOG);
        httpTask.setOnHttpTaskResultListener(this);
        httpTask.execute(UUtil.getString(this, R.string.url_read_log), httpProtocol.setReadLog(this, strChapterID));
    }

    /**
     * 액티비티 실행
     */

    private void startOptionActivity() {
        Intent intent = new Intent(this, OptionActivity.class);
        startActivity(intent);
    }

    private void startSmsActivity(int requestCode) {
        if (requestCode != 200) { // 강제 문자 수신이 아닌 경우
            // Other codes pass the first option's text as the reply; code 200 reuses the previous
            // strSmsReply.
            strSmsReply = mEventData.mChoiceDataList.get(0).strScript;
        }
        Intent intent = new Intent(this, SmsFragmentActivity.class);
        intent.putExtra(getString(R.string.extra_activity_type), requestCode);
        intent.putExtra(getString(R.string.extra_chapterid), strChapterID);
        // The page index is passed as a string.
        intent.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
        intent.putExtra(getString(R.string.extra_cter_name), strCterName);
        intent.putExtra(getString(R.string.extra_sms_reply), strSmsReply);
        intent.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_EPISODE);
        startActivityForResult(intent, requestCode);
    }

    private void startTelActivity(int requestCode) {
        Intent intent = new Intent(this, TelFragmentActivity.class);
        intent.putExtra(getString(R.string.extra_activity_type), requestCode);
        intent.putExtra(getString(R.string.extra_chapterid), strChapterID);
        intent.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
        intent.putExtra(getString(R.string.extra_cter_name), strCterName);
        intent.putExtra(getString(R.string.extra_sound_url), strTelSoundUrl);
        // Cleared after use, so a later call without a new sound passes an empty value.
        strTelSoundUrl = "";
        startActivityForResult(intent, requestCode);
    }

    private void onChoiceClick() {
        // Reads the picked option's heart point and reply count before switching to choice mode.
        // setDisplay then shows its reply at nReplyCount, which nextScript set to 0.
        int nHeartPoint = mEventData.mChoiceDataList.get(nChoiceIndex).nHeartPoint;
        nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
        lay_choice.setVisibility(View.GONE);
        nPageMode = PAGE_CHOICE;
        // 쿼터 설정
        if (mEventData.nType == 10 || mEventData.nType == 11) {
            UPreferences.setString(this, getString(R.string.pref_quarter), "" + nHeartPoint);
            if (mEventData.nIndex == 1) {
                nVoiceIndex = nChoiceIndex;
                UPreferences.setInt(this, getString(R.string.pref_quarter_cter), nVoiceIndex);
            }
        }
        if (mEventData.nType == 7) { // 전화 음성
            // Type 7: the option equal to nIndex opens the call screen with its sound, and request
            // 400 in onActivityResult shows the reply afterwards.
            if (mEventData.nIndex == nChoiceIndex) {
                strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;
                startTelActivity(400); // 전화 음성
            } else {
                setDisplay();
            }
        } else {
            setDisplay();
        }
    }

    public void onChoiceClicked(View view) {
        lay_choice.setVisibility(View.GONE);
        // The button's tag must hold its option number as text, or Integer.parseInt throws.
        nChoiceIndex = Integer.parseInt((String) view.getTag());
        onChoiceClick();
    }

    /**
     * animation listener
     *
     * @param animation
     */

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The order runs like this: background fade-in leads to characters and text, and a
        // character fade-out leads to the next script. A title slide-in leads to a one-second
        // pause, then the slide-out, and then readChapter draws the first page.
        if (animation.equals(ani_fade_in)) {
            displayNPC();
        } else if (animation.equals(ani_fade_out)) {
            nextScript();
        } else if (animation.equals(ani_left_in)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_title.startAnimation(ani_left_out);
                }
            }, 1000);
        } else if (animation.equals(ani_left_out)) {
            readChapter();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Handles a tap, whether from the player or from auto-play. Taps are ignored during a fade-out
     * and while the chapter title plays.
     */
    public void viewerClick() {
        if (!isFadeOut) {
            if (!isStoryStart) { // 편 시작시 화면 클릭 방지
                int nNext = 0;
                // When the line is fully shown and nothing is loading, the tap moves on. It fades
                // the characters out first when the current page or reply has a character image
                // and the next one has none; otherwise it moves on at once.
                if (iv_touch.getVisibility() == View.VISIBLE && pb_loading.getVisibility() == View.GONE) {
                    if (nPageMode == PAGE_TALK) { // 현재 페이지에 데이터가 있을경우 처리 1
                        if (mCurrentPage != null && !TextUtils.isEmpty(mCurrentPage.strCter) && mBookData.mPageDataList.size() > nCurPageIndex + 1) {
                            if (mCurrentPage.mEventData == null) { // 이벤트가 존재하지 않을 때 페이드 처리
                                if (TextUtils.isEmpty(mBookData.mPageDataList.get(nCurPageIndex + 1).strCter)) {
                                    nNext = 1;
                                }
                            }
                        }
                    } else {
                        if (mCurrentReply != null && !TextUtils.isEmpty(mCurrentReply.strCter)) {
                            // For a reply, the next item is the following reply, or the next
                            // chapter page after the last reply.
                            if (mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() > nReplyCount + 1) {
                                if (TextUtils.isEmpty(mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount + 1).strCter)) {
                                    nNext = 1;
                                }
                            } else {
                                if (mBookData.mPageDataList.size() > nCurPageIndex + 1) {
                                    if (TextUtils.isEmpty(mBookData.mPageDataList.get(nCurPageIndex + 1).strCter)) {
                                        nNext = 1;
                                    }
                                }
                            }
                        }
                    }

                    if (nNext == 1) {
                        if (lay_cter.getVisibility() == View.VISIBLE) {
                            iv_cter.startAnimation(ani_fade_out);
                        }
                        if (lay_extra.getVisibility() == View.VISIBLE) {
                            iv_extra.startAnimation(ani_fade_out);
                        }
                        // Taps are ignored until the fade ends, nextScript runs and this flag is
                        // cleared.
                        isFadeOut = true;
                    } else {
                        m_autoPlay.removeCallbacks(callNextPlay); // 자동으로 플레이 되면 스크립트 중첩되어 코드 추가 하였습니다.
                        nextScript(); // 페이드 아웃 효과 없이 바로 다음 page로 이동
                    }
                } else {
                    // While text is still appearing, a tap moves nNPCMsgIndex to the end, so the
                    // next tick shows the whole line.
                    String strScript = "";
                    if (nPageMode == PAGE_TALK) {
                        if (mCurrentPage == null) return;
                        strScript = mCurrentPage.strScript;
                    } else if (nPageMode == PAGE_CHOICE) {
                        if (mCurrentReply == null) return;
                        strScript = mCurrentReply.strScript;
                    }

                    // 닉네임 변경 처리
                    String strKeyScript = strScript;
                    if(isNickName && !TextUtils.isEmpty(strNickName)) {
                        strKeyScript = strScript.replace(getString(R.string.girl_name), strNickName);
                        strKeyScript = strKeyScript.replace(getString(R.string.girl_name1), strNickName);
                        strKeyScript = strKeyScript.replace(getString(R.string.girl_name2), strNickName);
                    }
                    // Uses the length after the nickname replacement, the same text that
                    // nextNPCText reveals.
                    nNPCMsgIndex = strKeyScript.length();

                    iv_touch.setVisibility(View.GONE);
                    if (touchAnimation != null) {
                        if (touchAnimation.isRunning()) {
                            touchAnimation.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_viewer:
                viewerClick();
                break;
            case R.id.iv_auto:
                // The auto button cycles 0, then 1, then -1, then 0 again, and saves the new mode.
                nAutoIndex++;
                if (nAutoIndex > 1) {
                    nAutoIndex = -1;
                }
                UPreferences.setInt(this, getString(R.string.pref_auto), nAutoIndex); // 저장
                setAutoDisplay();
                // Switching to speed 0 moves on at once if the line is done. Otherwise nAutoCount
                // 1 lets autoPlay(0) start the ticks.
                if (nAutoIndex == 0) {
                    if (iv_touch.getVisibility() == View.VISIBLE) {
                        viewerClick();
                    } else {
                        nAutoCount = 1;
                        autoPlay(0);
                    }
                }
                break;
            case R.id.iv_option:
                startOptionActivity();
                break;
        }
    }

    @Override
    public void onClick(UDialog dialog, int nIndex) {
        // BUTTON_OK is the single-button answer; BUTTON_YES and BUTTON_NO are the left and right answers of
        // two-button dialogs.
        if (nIndex == UDialog.BUTTON_OK) {
            // OK on an error, ending or gacha dialog closes the viewer; on the SMS notices it
            // opens the SMS screen as request 200 or 300.
            if (nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DISCONNECT || nDialogType == DIALOG_DATA_ERROR
                    || nDialogType == DIALOG_ENDDING || nDialogType == DIALOG_GACHA_EPISODE) {
                finish();
            } else if (nDialogType == DIALOG_SMS_SEND_REPLY) { // sms send
                startSmsActivity(200); // 강제
            } else if (nDialogType == DIALOG_SMS_RECEIVE) { // sms received
                startSmsActivity(300); // 보내기 강제
            }
        } else if (nIndex == UDialog.BUTTON_YES) {
            // On the ending dialog the left button leaves with RESULT_CANCELED; on the send
            // question it skips the SMS and moves on.
            if (nDialogType == DIALOG_ENDDING) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (nDialogType == DIALOG_SMS_SEND) {
                loadNextPage();
            }
        } else if (nIndex == UDialog.BUTTON_NO) {
            // The right button closes the ending dialog with RESULT_OK, or opens the SMS chat,
            // whose result comes back as request 100.
            if (nDialogType == DIALOG_ENDDING) {
                setResult(RESULT_OK);
                finish();
            } else if (nDialogType == DIALOG_SMS_SEND) {
                startSmsActivity(100); // sms send
            }
        }
    }

    @Override
    public void onDownloadSize(int size, int total) {

    }

    @Override
    public void onDownloadError(int errorCode, int requestType) {

    }

    @Override
    public void onDownloadcompleted() {
        // The dialog is dismissed only while the activity is alive, but readChapter runs either
        // way.
        if (!isFinishing()) {
            mUDialog.cancel();
        }
        readChapter();
    }

    @Override
    public void onDownloadCount(int count, int total) {
        // The bar shows count + 1, so a count of 0 out of 12 shows 1.
        mUDialog.setProgress(count + 1);
    }

    @Override
    public void onHttpResult(int nCMD, String url, byte[] data) {
        // The body is Base64-decoded and passed through Util.getByteDecrypt; if that throws, the
        // raw text is parsed instead. An unparsable result shows the disconnect dialog.
        HttpResultData resData = new HttpResultData();
        String result = new String(data);
        try {
            byte[]  buf = Base64.decode(data, Base64.DEFAULT);
            if (buf != null) { // decrypt
                result = new String(Util.getByteDecrypt(buf));
            }
        } catch (Exception e) {

        }
        try {
            resData.setData(result);
        } catch (Exception e) {
            showUDialog(DIALOG_DISCONNECT);
            return;
        }
        pb_loading.setVisibility(View.GONE);
        // Code "0" means success. Only command 10, the chapter request, is handled further, so
        // read-log answers stop here.
        if (resData.getCode().equals("0")) {
            if (nCMD == 10) {
                try {
                    JSONObject resObj = new JSONObject(resData.getData());
                    String state = UJson.getString(resObj, "state", "error");
                    String episode = UJson.getString(resObj, "episode", "error");
                    // charge, isendding and isgachaepisode count as "N" when missing. The last two
                    // are kept for endChapter and saveData.
                    boolean isFullVersionPayment = UJson.getString(resObj, "charge", "N").equals("Y"); // 결제 완료
                    isEndding = UJson.getString(resObj, "isendding", "N").equals("Y"); // 엔딩화 여부
                    isGachaEpisode = UJson.getString(resObj, "isgachaepisode", "N").equals("Y"); // 가챠 에피소드 여부

                    if (state.equals("success")) {
                        // Here any unpaid user asking for chapter 6 or later goes to the payment
                        // screen whatever the gacha number, and the stored payment flag is
                        // cleared.
                        boolean isNotPayment = !isFullVersionPayment && UUtil.getInteger(strChapterID) >= UUtil.getInteger("6");
                        if (isNotPayment) { // 결제 에피소드 표시
                            startActivityForResult(new Intent(this, PaymentActivity.class), 10002);
                            UPreferences.setBoolean(this, getString(R.string.pref_full_version_payment), false);
                        } else {
                            // nid and episode name the book and chapter for startBookdown.
                            startBookdown(UJson.getString(resObj, "nid", ""), episode);
                        }
                    } else {
                        showUDialog(DIALOG_DATA_ERROR);
                    }
                } catch (Exception e) {

                }
            }
        } else if (resData.getCode().equals(HttpProtocol.ERROR_DISCONNECT)) {
            showUDialog(DIALOG_DISCONNECT);
        } else if (resData.getCode().equals(HttpProtocol.ERROR_TIMEOUT)) {
            showUDialog(DIALOG_TIMEOUT);
        } else {
            showUDialog(DIALOG_DATA_ERROR);
        }
    }

    @Override
    public void onPlayerState(UMediaPlayer player, int state) {

    }

    @Override
    public void onDownloadCancel(int requestType) {

    }

    /**
     * displayNPCMsg and nextNPCText post this once per revealed character.
     */
    Runnable callNextText = new Runnable() {
        @Override
        public void run() {
            nextNPCText();
        }
    };

    /**
     * Each tick raises nAutoCount. Once the count passes the line length, the auto timer stops and
     * a tap follows after 50 ms, or 500 ms when the current page has a sound.
     */
    Runnable callNextPlay = new Runnable() {
        @Override
        public void run() {
            nAutoCount++;
            if (nAutoCount > strScript.length()) {
                m_autoPlay.removeCallbacks(callNextPlay);
                int delay = (TextUtils.isEmpty(mCurrentPage.strSound)) ? 50 : 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewerClick();
                    }
                }, delay);
            } else {
                autoPlay(-1);
            }
        }
    };
}
