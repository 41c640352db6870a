/*
 * Runs a timed fill-in-the-blank arithmetic drill. onCreate requests the question list over HTTP,
 * and onSuccess stores it, plays a ready/go scale animation and builds one pager page per
 * question. Each page shows the question text around an input box and a keypad whose keys write
 * into the shared anser buffer, and the check button compares that buffer with the question's
 * "answer" field. A correct answer shows a dialog, plays a sound and about a second later posts
 * message 1 to move on; a wrong answer shows the expected answer and moves on when the dialog is
 * touched. After the last page both paths open MathHandleResultActivity with the elapsed time and
 * correct count, while a Timer started after the animation posts message 3 each second to redraw
 * the clock.
 */
package com.belvolio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvolio.R;
import com.belvolio.adapter.NoScrollPagerAdapter;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.MySeekBar;
import com.belvolio.server.NoScrollViewPager;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ShareDialog;
import com.belvolio.server.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MathExcersizeActivity extends BaseActivity implements IHttpCallSuccessed {
    private Context context;
    private MediaPlayer rightPlayer; // 加载多媒体文件
    private MediaPlayer wrongPlayer; // 加载多媒体文件
    
    private MySeekBar mTimeSeekBar;
    private NoScrollViewPager mViewPager;
    private TextView mResultCheck;
    private ImageView mReady;
    private ImageView mGo;
    private TextView mTime;
    private RelativeLayout mAnimationRelative;

    /**
     * One inflated page per question, added in the same order as datalist, so a pager position is
     * also an index into datalist.
     */
    private List<View> Viewlist;
    /**
     * Questions parsed from the server response; each entry is read for its "itemstr" text and its
     * "answer" string.
     */
    private List<JSONObject> datalist;
    private NoScrollPagerAdapter adapter;

    private LayoutInflater inflater;
    private View successview;
    private View failview;
    private View exitview;
    private View selectview;
    
    private ShareDialog successDialog;
    private ShareDialog failDialog;
    private ShareDialog exitdialog;
    private ShareDialog selectdialog;

    private ImageView mExitImage;
    private TextView mGoOnExcersize;
    private TextView mExitExcersize;
    private List<JSONObject> gradelist;
    private List<JSONObject> scopelist;
    /**
     * Characters typed on the keypad of the visible page; one buffer serves every page and is
     * emptied by onPageSelected whenever the page changes.
     */
    private StringBuffer anser = new StringBuffer();
    private TextView mFailRightResult;

    /**
     * Read by the check button to pick the expected answer; the handler, FailDialogTouchListener
     * and onPageSelected all update it.
     */
    private int currentitem;// 当前的页面位置
    private String bookid;
    private int itemid;

    private String persons;
    private String zhengquelv;
    private String mbookname;
    private int star;

    /**
     * Set only when the clock starts at the end of the animation, so the time sent to the result
     * screen leaves out loading and animation time.
     */
    private long time; // 开始时间
    /**
     * Question count set in onSuccess and used as the divisor for the average time per question.
     */
    private int totalnum;
    private int corretnum; // 正确数
    /**
     * Milliseconds, raised by 1000 on the Timer thread at each tick and sent to the handler for
     * display.
     */
    private int timer = 0; // 做题时间
    private Timer mTimer; // the clock's Timer, cancelled when the screen is destroyed
    
    private boolean isFinish = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 自动滑动的
                int positon = msg.arg1;
                // 不是最后一页就翻到下一页
                if (currentitem != datalist.size() - 1) {
                    // 设置当前位置
                    currentitem = positon + 1;
                    // setCurrentItem also fires onPageSelected, which clears the typed answer and
                    // moves the progress bar.
                    mViewPager.setCurrentItem(currentitem);// 这里也会执行viewpager的移动
                    successDialog.dismiss();
                    return;
                } else {
                    // 到达最后一页了，跳转到结果界面
                    int timeuse = (int) ((System.currentTimeMillis() - time) / 1000);
                    Intent intent = new Intent(context,MathHandleResultActivity.class);
                    intent.putExtra("bookid", bookid);
                    intent.putExtra("itemid", itemid);
                    intent.putExtra("timeuse", timeuse);
                    intent.putExtra("avgtime", timeuse / totalnum);
                    intent.putExtra("correctnum", corretnum);
                    intent.putExtra("totalnum", datalist.size());
                    startActivity(intent);
                    finish();
                }
                break;
            case 3:
                int mtime = msg.arg1;
                Date da = new Date();
                // Formats the millisecond count as minutes and seconds; e.g. 65,000 ms is shown as
                // 01:05.
                SimpleDateFormat simp = new SimpleDateFormat("mm:ss");
                da.setTime(mtime);
                String tt = simp.format(da);
                mTime.setText(tt + "");
                break; 
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mathexcersize);
        this.context = this;
        // Each player is created once here and rewound after every play by the completion
        // listeners, so it can be started again for the next answer.
        this.rightPlayer = MediaPlayer.create(this, R.raw.right);
        this.wrongPlayer = MediaPlayer.create(this, R.raw.notright);
        initview();
        setonclick();
        // bookid and itemid are read from the intent in initview, so this request has to come
        // after it; the reply arrives in onSuccess or onFail.
        HttpService.get().getMathExcersize(this, 1, PromoteConfig.uid, bookid, Integer.toString(itemid));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer is only created when the start animation ends, so it is still null if the screen
        // closes before that.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void initview() {
        // Both extras are required; if the screen is started with no extras at all, getExtras()
        // returns null and this line throws.
        bookid = getIntent().getExtras().getString("bookid");
        itemid = getIntent().getExtras().getInt("itemid");
        mExitImage = (ImageView) findViewById(R.id.mathexercise_exit);
        mTimeSeekBar = (MySeekBar) findViewById(R.id.mathexercise_seekbar);
        mTime = (TextView) findViewById(R.id.mathexercise_time);
        mViewPager = (NoScrollViewPager) findViewById(R.id.mathexercise_viewpager);
        mResultCheck = (TextView) findViewById(R.id.mathexercise_check);
        mReady = (ImageView) findViewById(R.id.mathexercise_ready);
        mGo = (ImageView) findViewById(R.id.mathexercise_go);
        mAnimationRelative = (RelativeLayout) findViewById(R.id.mathexercise_relative);
        // The ready/go overlay is put in front and given focus so it covers the pager until
        // scaleimg hides it.
        mAnimationRelative.bringToFront();
        mAnimationRelative.requestFocus();
        mViewPager.setFocusable(false);
        mViewPager.setNoScroll(true);

        inflater = LayoutInflater.from(context);
        Viewlist = new ArrayList<View>();
        datalist = new ArrayList<JSONObject>();
        successview = inflater.inflate(R.layout.checksuccess, null);
        failview = inflater.inflate(R.layout.checkfail, null);
        exitview = inflater.inflate(R.layout.excersizeexit, null);
        selectview = inflater.inflate(R.layout.unitdialogshow, null);
        successDialog = new ShareDialog(0, this, successview);
        failDialog = new ShareDialog(0, this, failview);
        exitdialog = new ShareDialog(0, this, exitview);
        selectdialog = new ShareDialog(0, this, selectview);

        // This view in the fail dialog receives the expected answer whenever a check fails.
        mFailRightResult = (TextView) failview.findViewById(R.id.success_result);
        mGoOnExcersize = (TextView) exitview.findViewById(R.id.exit_goon);
        mExitExcersize = (TextView) exitview.findViewById(R.id.exit_exit);

        gradelist = new ArrayList<JSONObject>();
        scopelist = new ArrayList<JSONObject>();

    }

    public void setonclick() {
        // 检查按钮
        mResultCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there is no question or it has no stored answer, the check button does nothing.
                String resultanser = datalist.isEmpty() ? null : datalist.get(currentitem).getString("answer");
                if (TextUtils.isEmpty(resultanser)) {
                    return;
                }
                // With nothing typed, the user is only prompted with a toast; neither the count
                // nor the page changes.
                if (TextUtils.isEmpty(anser)) {
                    ToastUtil.showShortToast(context, "请选择答案");
                    return;
                }
                if (resultanser.equals(anser.toString().trim())) {
                    corretnum += 1; // 增加正确数目
                    // 正确的话显示正确对话框
                    successDialog.showDialog(mResultCheck);
                    playRightbyRaw();
                    // The background thread waits a second so the success dialog and sound can be
                    // seen, then hands the page change to the handler, since views may only be
                    // changed on the main thread; arg1 captures the page that was checked.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // 这里需要跳页
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = currentitem;
                            handler.sendMessage(msg);
                        }
                    }.start();
                } else {// 错误的话显示错误对话框和正确答案
                    failDialog.showDialog(mResultCheck);
                    playWrongbyRaw();
                    // Touching the fail dialog's content is what moves on after a wrong answer,
                    // through FailDialogTouchListener.
                    failview.setOnTouchListener(new FailDialogTouchListener());
                    mFailRightResult.setText(resultanser);
                }
            }
        });
        // 退出练习按钮
        mExitImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitdialog.showDialog(mResultCheck);
            }
        });

        // 退出框继续做题按钮
        mGoOnExcersize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitdialog.dismiss();
            }
        });

        // 退出框直接退出做题按钮
        mExitExcersize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The page listener is registered here so that one call to setonclick wires every handler
        // on the screen.
        setviewonclick();
    }

    public void setviewonclick() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int postion) {
                // 记录当前所在位置
                currentitem = postion;
                anser.delete(0, anser.length());// 清空
                // Progress counts the selected page as done; e.g. index 2 of 10 questions gives (3
                // * 100) / 10 = 30.
                mTimeSeekBar.setProgress(((currentitem+1) * 100) / datalist.size());
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Builds a page for each question. itemstr must contain the "##" blank marker: a marker at
     * index 0 puts the input first, a marker in the last two characters (e.g. "3+4=##", length 6,
     * marker at 4) puts it last, and otherwise the text is split around it, so "3+##=8" gives
     * "3+", input, "=8".
     */
    public void addViewPagerView(final List<JSONObject> list) {
        for (int i = 0; i < list.size(); i++) {
            View modelView = inflater.inflate(R.layout.mathmodel1, null);
            String str = list.get(i).getString("itemstr");
            LinearLayout mMathTimeContainLinear = (LinearLayout) modelView.findViewById(R.id.math_model_timu_linear);
            // A fresh input box per page, sized in raw pixels; its text only ever mirrors anser
            // and is never read back.
            final EditText minput = new EditText(context);
            LinearLayout.LayoutParams inputparams = new LinearLayout.LayoutParams(200, 100);
            minput.setLayoutParams(inputparams);
            minput.setGravity(Gravity.CENTER);
            minput.setTextSize(14);
            minput.setPadding(0, 0, 0, 0);
            // indexOf finds the first '#' of the two-character marker, which is why the
            // last-position test compares it with length - 2.
            int position = str.indexOf("#");
            if (position == 0) {// 空在最前面
                TextView mText = new TextView(context);
                LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mText.setLayoutParams(textparams);
                // Removing the marker leaves the rest of the question as one label beside the
                // input.
                mText.setText(str.replace("##", ""));
                mMathTimeContainLinear.addView(minput);
                mMathTimeContainLinear.addView(mText);
            } else if (position == str.length() - 2) {// 空在最后面
                TextView mText = new TextView(context);
                LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mText.setLayoutParams(textparams);
                mText.setText(str.replace("##", ""));
                mMathTimeContainLinear.addView(mText);
                mMathTimeContainLinear.addView(minput);
            } else {// 空在中间
                String startstr = str.substring(0, str.indexOf("#"));
                // lastIndexOf finds the second '#', so the end text starts right after the whole
                // marker.
                String endstr = str.substring(str.lastIndexOf("#") + 1, str.length());

                TextView mStartText = new TextView(context);
                LinearLayout.LayoutParams textparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mStartText.setLayoutParams(textparams1);
                mStartText.setText(startstr);
                TextView mEndText = new TextView(context);
                LinearLayout.LayoutParams textparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mEndText.setLayoutParams(textparams2);
                mEndText.setText(endstr);

                mMathTimeContainLinear.addView(mStartText);
                mMathTimeContainLinear.addView(minput);
                mMathTimeContainLinear.addView(mEndText);
            }

            TextView mitem0 = (TextView) modelView.findViewById(R.id.math_model_item0);
            TextView mitem1 = (TextView) modelView.findViewById(R.id.math_model_item1);
            TextView mitem2 = (TextView) modelView.findViewById(R.id.math_model_item2);
            TextView mitem3 = (TextView) modelView.findViewById(R.id.math_model_item3);
            TextView mitem4 = (TextView) modelView.findViewById(R.id.math_model_item4);
            TextView mitem5 = (TextView) modelView.findViewById(R.id.math_model_item5);
            TextView mitem6 = (TextView) modelView.findViewById(R.id.math_model_item6);
            TextView mitem7 = (TextView) modelView.findViewById(R.id.math_model_item7);
            TextView mitem8 = (TextView) modelView.findViewById(R.id.math_model_item8);
            TextView mitem9 = (TextView) modelView.findViewById(R.id.math_model_item9);
            TextView mdelete = (TextView) modelView.findViewById(R.id.math_model_itemdelete);
            TextView mponit = (TextView) modelView.findViewById(R.id.math_model_itemponit);
            // Each digit key appends to the shared buffer and copies it into this page's input;
            // only the visible page's keys can be pressed, so the buffer always belongs to the
            // current question.
            mitem0.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(0);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(1);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(2);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(3);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(4);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(5);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(6);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem7.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(7);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(8);
                    minput.setText(anser.toString().trim());
                }
            });
            mitem9.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    anser.append(9);
                    minput.setText(anser.toString().trim());
                }
            });
            mdelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Removes the last typed character, and does nothing when the buffer is empty.
                    int index = anser.length() - 1;
                    if (index >= 0) {
                        anser.deleteCharAt(index);
                        minput.setText(anser.toString().trim());
                    }
                }
            });
            mponit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A decimal point can be typed at most once per answer.
                    if (!anser.toString().contains(".")) {
                        anser.append(".");
                        minput.setText(anser.toString().trim());
                    }
                }
            });
            Viewlist.add(modelView);
        }
        // The adapter is built after every page exists, and the pager starts on page 0.
        adapter = new NoScrollPagerAdapter(Viewlist);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Plays the correct-answer sound; once it finishes, the listener stops, prepares and rewinds
     * the player, since a stopped MediaPlayer must be prepared again before start can play it.
     */
    public void playRightbyRaw() {
        // 播放回答正确的音效
        rightPlayer.start();
        rightPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕 需要 stop ，然后重 prepare
                if (rightPlayer != null) {
                    rightPlayer.stop();
                    try {
                        rightPlayer.prepare();
                        rightPlayer.seekTo(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same play and rewind cycle as playRightbyRaw, using the wrong-answer player.
     */
    public void playWrongbyRaw() {
        // 播放回答错误的音效
        wrongPlayer.start();
        wrongPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完毕 需要 stop ，然后重 prepare
                if (wrongPlayer != null) {
                    wrongPlayer.stop();
                    try {
                        wrongPlayer.prepare();
                        wrongPlayer.seekTo(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Chains two runs of the same scale animation: the ready image first, then the go image, and
     * only after the second one ends is the overlay hidden, the pager shown and the clock started.
     */
    public void scaleimg() {
        Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scaleanim);
        scaleAnimation.setFillAfter(true);
        mReady.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The ready image is hidden before the go image appears, so only one of the two is
                // ever visible at a time.
                mReady.setVisibility(View.GONE);
                mGo.setVisibility(View.VISIBLE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scaleanim);
                scaleAnimation.setFillAfter(true);
                mGo.startAnimation(scaleAnimation);
                scaleAnimation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mGo.setVisibility(View.GONE);
                        mAnimationRelative.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                        // 获取焦点 设置可以点击
                        mViewPager.requestFocus();
                        mViewPager.setClickable(true);
                        // The first tick runs at once, so the clock shows 00:01 straight away.
                        // Ticks then follow every second until the screen is destroyed.
                        mTimer = new Timer();
                        mTimer.schedule(new timeTask(), 0, 1000);
                        // The start time is recorded together with the clock start; both result
                        // paths subtract it to get the time used.
                        time = System.currentTimeMillis();
                    }
                });
            }
        });
    }

    /**
     * Handles the tap after a wrong answer, using the same advance-or-finish rule as handler
     * message 1 but moving on from currentitem directly, then closes the fail dialog.
     */
    private class FailDialogTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (currentitem != datalist.size() - 1) {
                currentitem = currentitem + 1;
                mViewPager.setCurrentItem(currentitem);// 这里也会执行viewpager的移动
            } else {
                int timeuse = (int) ((System.currentTimeMillis() - time) / 1000);
                Intent intent = new Intent(context,MathHandleResultActivity.class);
                intent.putExtra("bookid", bookid);
                intent.putExtra("itemid", itemid);
                intent.putExtra("timeuse", timeuse);
                intent.putExtra("avgtime", timeuse / totalnum);
                intent.putExtra("correctnum", corretnum);
                intent.putExtra("totalnum", datalist.size());
                startActivity(intent);
                finish();
            }
            failDialog.dismiss();
            // Returning false leaves the touch event unconsumed by this listener.
            return false;
        }
    }

    /**
     * Runs on the Timer thread and only sends a message, so the clock TextView is changed on the
     * main thread; after n ticks timer holds n * 1000.
     */
    private class timeTask extends TimerTask {
        @Override
        public void run() {
            timer += 1000;
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = timer;
            handler.sendMessage(msg);
        }
    }

    /**
     * The ready image and animation start before the response is parsed; pages are built only when
     * the list is non-empty, so an empty reply still plays the animation over an empty pager.
     */
    @Override
    public void onSuccess(String resultstr, int id) {
        mReady.setVisibility(View.VISIBLE);
        isFinish = true;
        scaleimg();
        // The response is expected to be a JSON array of objects; each becomes one question.
        List<JSONObject> list = JSON.parseArray(resultstr, JSONObject.class);
        if (list != null && list.size() > 0) {
            datalist.addAll(list);
            totalnum = datalist.size();
            addViewPagerView(datalist);
        }
    }

    @Override
    public void onFail(int errorcode) {
    }

    /**
     * The back key opens the exit dialog instead of closing the screen; its continue button
     * dismisses the dialog and its exit button finishes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_BACK){      
            exitdialog.showDialog(mResultCheck);
            return true;
        }
        return super.onKeyDown(keyCode, event);  
    }    
}
