/*
 * Walks the user through a six-page form held in a pager that cannot be swiped, collecting a
 * nickname, gender, birthday, admission date, school and class, then posts them to the profile
 * endpoint. Each page's next button reads its input into a field and moves the pager forward, and
 * each jump button moves back one page, except on the first page, where it closes the screen.
 * Birthday and admission date come from date dialogs, the school comes from the result of
 * SelectSchoolActivity, and the class comes from two wheels in a dialog. On a successful reply,
 * the server's profile values are written to the "userInfo" preferences, a "success" broadcast is
 * sent and the screen closes.
 */
package com.belvolio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolio.R;
import com.belvolio.adapter.NoScrollPagerAdapter;
import com.belvolio.ctrl.AuthCode;
import com.belvolio.ctrl.GetAjaxParams;
import com.belvolio.server.ApiUrl;
import com.belvolio.server.NoScrollViewPager;
import com.belvolio.server.PromoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the click listener for every page control and as the change listener for both class
 * wheels, so onClick dispatches by view id and onChanged by which wheel fired.
 */
public class MathLeaderCompeleteActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener
{
    private LayoutInflater inflater;
    /**
     * Each page is inflated once in onCreate, and its position in Viewlist is the page index that
     * setCurrentItem uses, from 0 for the name page to 5 for the class page.
     */
    private View leaderView1, leaderView2, leaderView3, leaderView4, leaderView5, leaderView6;
    private ImageView mJump1, mJump2, mJump3, mJump4, mJump5, mJump6;
    private EditText mInput1, mInput2, mInput3, mInput4, mInput5, mInput6;
    private TextView mNext1, mNext2, mNext3, mNext4, mNext5, mNext6;
    private RadioGroup mRg;
    private RadioButton mRbb, mRss;
    private NoScrollViewPager mViewPager;
    private List<View> Viewlist;
    private NoScrollPagerAdapter adapter;
    private SharedPreferences sp;

    /**
     * The values below are gathered page by page and stay null until their next button is pressed,
     * while schoolId and sex start as empty strings, so they are posted empty if never chosen.
     */
    private String name;
    private String birthday;
    private String time;
    private String classs;
    private String school;
    private String schoolId = "";
    private String sex = "";

    /**
     * A wheel's current index is used directly as an index into these arrays, so the wheel
     * adapters must be built from these same arrays.
     */
    private String[] mGradeDatas;
    private String[] mClassDatas;
    /**
     * Holds the labels the wheels currently show; they are seeded when the class dialog opens,
     * updated by onChanged and read by the dialog's confirm button.
     */
    private String mCurrentGrade;
    private String mCurrentClass;

    private WheelView mGradeWheelView;
    private WheelView mClassWheelView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mathleader);
        inflater = LayoutInflater.from(this);
        // Pages are inflated without a parent because the pager adapter attaches them.
        leaderView1 = inflater.inflate(R.layout.mathleader1, null);
        leaderView2 = inflater.inflate(R.layout.mathleader2, null);
        leaderView3 = inflater.inflate(R.layout.mathleader3, null);
        leaderView4 = inflater.inflate(R.layout.mathleader4, null);
        leaderView5 = inflater.inflate(R.layout.mathleader5, null);
        leaderView6 = inflater.inflate(R.layout.mathleader6, null);
        mJump1 = (ImageView) leaderView1.findViewById(R.id.math_leader1_jump);
        mInput1 = (EditText) leaderView1.findViewById(R.id.math_leader1_input);
        mNext1 = (TextView) leaderView1.findViewById(R.id.math_leader1_next);
        mJump2 = (ImageView) leaderView2.findViewById(R.id.math_leader2_jump);
        mNext2 = (TextView) leaderView2.findViewById(R.id.math_leader2_next);
        mRg = (RadioGroup) leaderView2.findViewById(R.id.math_leader_rg);
        mRbb = (RadioButton) leaderView2.findViewById(R.id.math_leader_rb);
        mRss = (RadioButton) leaderView2.findViewById(R.id.math_leader_rs);
        mJump3 = (ImageView) leaderView3.findViewById(R.id.math_leader3_jump);
        mInput3 = (EditText) leaderView3.findViewById(R.id.math_leader3_input);
        mNext3 = (TextView) leaderView3.findViewById(R.id.math_leader3_next);
        mJump4 = (ImageView) leaderView4.findViewById(R.id.math_leader4_jump);
        mInput4 = (EditText) leaderView4.findViewById(R.id.math_leader4_input);
        mNext4 = (TextView) leaderView4.findViewById(R.id.math_leader4_next);
        mJump5 = (ImageView) leaderView5.findViewById(R.id.math_leader5_jump);
        mInput5 = (EditText) leaderView5.findViewById(R.id.math_leader5_input);
        mNext5 = (TextView) leaderView5.findViewById(R.id.math_leader5_next);
        mJump6 = (ImageView) leaderView6.findViewById(R.id.math_leader6_jump);
        mInput6 = (EditText) leaderView6.findViewById(R.id.math_leader6_input);
        mNext6 = (TextView) leaderView6.findViewById(R.id.math_leader6_next);
        mViewPager = (NoScrollViewPager) findViewById(R.id.mathleader_viewpager);
        // This is the preferences file that a successful save overwrites with the server's values.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mGradeDatas = getResources().getStringArray(R.array.gradeData);
        mClassDatas = getResources().getStringArray(R.array.classData);

        mInput1.setOnClickListener(this);
        mInput3.setOnClickListener(this);
        mInput4.setOnClickListener(this);
        mInput5.setOnClickListener(this);
        mInput6.setOnClickListener(this);
        mNext1.setOnClickListener(this);
        mNext2.setOnClickListener(this);
        mNext3.setOnClickListener(this);
        mNext3.setOnClickListener(this);
        mNext4.setOnClickListener(this);
        mNext5.setOnClickListener(this);
        mNext6.setOnClickListener(this);
        mJump1.setOnClickListener(this);
        mJump2.setOnClickListener(this);
        mJump3.setOnClickListener(this);
        mJump4.setOnClickListener(this);
        mJump5.setOnClickListener(this);
        mJump6.setOnClickListener(this);
        // Gender is set only when a button is checked, and any id other than math_leader_rb yields
        // the second value; with no check, sex stays empty.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.math_leader_rb)
                {
                    sex = "男";
                }
                else
                {
                    sex = "女";
                }
            }
        });

        // The order of these adds fixes each page's index for the navigation in onClick.
        Viewlist = new ArrayList<View>();
        Viewlist.add(leaderView1);
        Viewlist.add(leaderView2);
        Viewlist.add(leaderView3);
        Viewlist.add(leaderView4);
        Viewlist.add(leaderView5);
        Viewlist.add(leaderView6);

        adapter = new NoScrollPagerAdapter(Viewlist);
        mViewPager.setAdapter(adapter);
        // With swiping disabled, pages change only through the next and jump buttons.
        mViewPager.setNoScroll(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // On the first page there is no previous page, so jump leaves the screen instead.
            case R.id.math_leader1_jump:
                finish();
                break;
            case R.id.math_leader1_input:
                // Tapping the name field toggles the soft keyboard for typing.
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.math_leader1_next:
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and keeps the user on page 0.
                name = mInput1.getText().toString().trim() + "";
                if (TextUtils.isEmpty(name)) break;
                mViewPager.setCurrentItem(1);
                break;
            case R.id.math_leader2_jump:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.math_leader2_next:
                TextUtils.isEmpty(sex);
                // Moves on to the birthday page, and sex keeps whatever the radio group last set.
                mViewPager.setCurrentItem(2);
                break;
            case R.id.math_leader3_jump:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.math_leader3_input:

                hideSoft(mInput3);
                // Each time, the dialog opens on January 1, 2005, because month 0 is January in
                // DatePickerDialog's zero-based months; the chosen date reaches mInput3 through
                // onBirthSetListener.
                DatePickerDialog dateBirthPickerDialog = new DatePickerDialog(this, onBirthSetListener, 2005, 0, 1);
                dateBirthPickerDialog.show();
                break;
            case R.id.math_leader3_next:

                // Holds the text written by onBirthSetListener, in a form such as "2005-1-1".
                birthday = mInput3.getText().toString().trim() + "";
                TextUtils.isEmpty(birthday);
                mViewPager.setCurrentItem(3);
                break;
            case R.id.math_leader4_jump:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.math_leader4_input:

                hideSoft(mInput3);
                // Works the same way as the birthday picker, but onStudyTimeSetListener writes the
                // result into mInput4.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, onStudyTimeSetListener, 2005, 0, 1);
                datePickerDialog.show();
                break;
            case R.id.math_leader4_next:
                time = mInput4.getText().toString().trim() + "";
                TextUtils.isEmpty(time);
                mViewPager.setCurrentItem(4);
                break;
            case R.id.math_leader5_jump:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.math_leader5_input:

                hideSoft(mInput3);
                Intent intent1 = new Intent(MathLeaderCompeleteActivity.this, SelectSchoolActivity.class);
                // Clears the shared school name before the picker opens; request code 1 is the
                // case that onActivityResult handles.
                PromoteConfig.schoolname = "";
                startActivityForResult(intent1, 1);

                break;
            case R.id.math_leader5_next:
                TextUtils.isEmpty(school);
                // The chosen school has already been stored as schoolId by onActivityResult, and
                // that id is what gets posted.
                mViewPager.setCurrentItem(5);
                break;
            case R.id.math_leader6_jump:
                mViewPager.setCurrentItem(4);
                break;
            case R.id.math_leader6_input:

                hideSoft(mInput3);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择班级");
                // The dialog's own layout holds the grade and class wheels, and they are looked up
                // from this inflated view rather than from the page.
                View view = LayoutInflater.from(this).inflate(R.layout.user_class_chose, null);
                builder.setView(view);
                mGradeWheelView = (WheelView) view.findViewById(R.id.gradeWheel);
                mClassWheelView = (WheelView) view.findViewById(R.id.classWheel);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Joins the two labels with no separator, so the field shows the grade
                        // label directly followed by the class label.
                        mInput6.setText(mCurrentGrade + "" + mCurrentClass);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                // Both adapters use the same arrays that onChanged and the seeding lines below
                // index into.
                mGradeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, mGradeDatas));
                mClassWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, mClassDatas));
                mGradeWheelView.addChangingListener(this);
                mClassWheelView.addChangingListener(this);
                // Seeding from the wheels' starting positions means confirming without scrolling
                // still yields a grade and a class.
                mCurrentGrade = mGradeDatas[mGradeWheelView.getCurrentItem()];
                mCurrentClass = mClassDatas[mClassWheelView.getCurrentItem()];
                // Each wheel shows three rows at a time.
                mGradeWheelView.setVisibleItems(3);
                mClassWheelView.setVisibleItems(3);
                builder.show();
                break;
            case R.id.math_leader6_next:
                // The class is read back from the field, so it reflects the last confirmed dialog
                // choice, or any text already there.
                classs = mInput6.getText().toString().trim();
                TextUtils.isEmpty(classs);
                // Posts every collected value together with PromoteConfig.uid, and the reply is
                // handled by the callbacks in saveBaseMess.
                saveBaseMess(PromoteConfig.uid, name, birthday, time, classs, schoolId, sex);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        // The changed wheel is identified by reference; any wheel other than the grade wheel
        // updates the class label.
        if (wheel == mGradeWheelView)
        {
            mCurrentGrade = mGradeDatas[wheel.getCurrentItem()];
        }
        else
        {
            mCurrentClass = mClassDatas[wheel.getCurrentItem()];
        }
    }

    DatePickerDialog.OnDateSetListener onBirthSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Adds one to the zero-based month and pads nothing: year 2005, monthOfYear 0 and
            // dayOfMonth 1 give "2005-1-1".
            mInput3.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
        }
    };
    DatePickerDialog.OnDateSetListener onStudyTimeSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Formats the date the same way as the birthday, for the admission-date field.
            mInput4.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a result code of 1 is handled, and that is a custom value distinct from
        // Activity.RESULT_OK (-1); other codes leave the school fields unchanged.
        if (resultCode == 1)
        {
            switch (requestCode)
            {
                case 1:
                    // Relies on data and its extras being present whenever the picker returns code
                    // 1.
                    String schoolname = data.getExtras().getString("schoolName"); // 得到新Activity
                                                                                  // 关闭后返回的数据
                    schoolId = data.getExtras().getString("schoolId"); // 得到新Activity
                                                                       // 关闭后返回的数据
                    if (!TextUtils.isEmpty(schoolname))
                    {
                        // schoolId has already been replaced above even if the name is empty; the
                        // field only changes when a name came back.
                        mInput5.setText(schoolname);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a form post in which the auth value is the phone and the password joined by a tab and
     * encoded by AuthCode with ApiUrl.SECRET_KEY; the map becomes AjaxParams through
     * GetAjaxParams.
     */
    public void saveBaseMess(String uid, String nickname, String birth, String time, String classs, String schoolid, String sex)
    {
        FinalHttp fh = new FinalHttp();
        HashMap<String, Object> postMap = new HashMap<String, Object>();
        postMap.put("auth", AuthCode.authcodeEncode(PromoteConfig.phone + "\t" + PromoteConfig.password, ApiUrl.SECRET_KEY));
        postMap.put("user_id", uid);
        postMap.put("nickname", nickname);
        postMap.put("birthday", birth);
        postMap.put("timeAdmission", time);
        postMap.put("class", classs);
        postMap.put("school_id", schoolid);
        postMap.put("gender", sex);
        AjaxParams params = GetAjaxParams.getParams(postMap);
        // onStart shows a progress dialog, and both onSuccess and onFailure close it.
        fh.post(ApiUrl.SETINFO, params, new AjaxCallBack<Object>()
        {
            @Override
            public void onStart()
            {
                showDialog();
                setMsg("请稍后...");
            }

            @Override
            public void onSuccess(Object data)
            {
                stopDialog();
                // The reply text is parsed as a JSON object whose "result" field is read as an
                // integer.
                JSONTokener backDataJsonTokener = new JSONTokener(data.toString());
                try
                {
                    JSONObject backData = (JSONObject) backDataJsonTokener.nextValue();
                    int result = (Integer) backData.get("result");
                    // A result of 1 means the save succeeded; the "content" object is then copied
                    // into preferences under local keys, for example school_name becomes "school"
                    // and email becomes "phone".
                    if (result == 1)
                    {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("avatar", backData.getJSONObject("content").getString("avatar"));
                        editor.putString("realname", backData.getJSONObject("content").getString("realname"));
                        editor.putString("school", backData.getJSONObject("content").getString("school_name"));
                        editor.putString("birthday", backData.getJSONObject("content").getString("birthday"));
                        editor.putString("class", backData.getJSONObject("content").getString("class"));
                        editor.putString("gender", backData.getJSONObject("content").getString("gender"));
                        editor.putString("timeAdmission", backData.getJSONObject("content").getString("timeAdmission"));
                        editor.putString("phone", backData.getJSONObject("content").getString("email"));
                        editor.putString("schoolid", backData.getJSONObject("content").getString("school_id"));
                        // commit writes synchronously, so the values are stored before the
                        // broadcast below goes out.
                        editor.commit();
                        Intent intent = new Intent();
                        // The broadcast carries only the action "success" and no extras.
                        intent.setAction("success");
                        sendBroadcast(intent);
                        Toast.makeText(MathLeaderCompeleteActivity.this, "资料修改成功！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        // For any other result, "content" is read as a message string and shown to
                        // the user.
                        Toast.makeText(MathLeaderCompeleteActivity.this, backData.getString("content"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    // A reply that cannot be parsed is only logged, and the progress dialog is
                    // already closed at this point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                // On a network or HTTP failure, the user sees the message supplied by the library.
                Toast.makeText(MathLeaderCompeleteActivity.this, strMsg, Toast.LENGTH_LONG).show();
                stopDialog();
            }
        });
    }

    /**
     * Requests the soft keyboard for the view and then hides it through the view's window token;
     * because the hide call comes last, the keyboard ends hidden before a picker or another screen
     * opens.
     */
    public void hideSoft(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
