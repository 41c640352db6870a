/*
 * Lets the user load, add, edit, delete and pick members over HTTP on one screen. Each request
 * goes through HttpService with a type code (1 list, 2 add, 3 edit, 4 delete), and the reply comes
 * back to onSuccess or onFail with that code, which picks the branch that updates the local list.
 * The field list holds the rows and is pushed into MemberListAdapter with replaceAll after each
 * change, so a row's adapter position is also its index in list. One bottom popup serves both add
 * and edit, chosen by isEditOrAdd; its views are rebuilt on every open and must be filled after
 * showMemberPopup returns. Tapping rows toggles a selection that the adapter publishes to
 * MyApplication, and the finish button closes the screen with result code 2.
 */
package com.belvolio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.belvolio.R;
import com.belvolio.application.MyApplication;
import com.belvolio.bean.MemberBean;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.CustomDialog;
import com.belvolio.server.PromoteConfig;

import java.util.ArrayList;
import java.util.List;

//更新成员
public class UpdateMemberActivity extends BaseActivity implements View.OnClickListener,IHttpCallSuccessed{
    private ImageView mImageBack;
    private Context context;
    private TextView mtitlename;
    private ListView  mlistview;
    private LinearLayout mAddLinear;
    private Dialog alertDialog;
    private View popview;
    private ImageView mDelete;
    private EditText mEditName;
    private EditText mEditAge;
    private TextView mMakeSure;
    private RadioGroup mRG;
    /**
     * 2 means no sex chosen. Confirm accepts only 1 for man and 0 for woman, so each popup opens
     * with 2, however the one before it was closed.
     */
    private int sex = 2;
    private RadioButton manrb;
    private RadioButton womanrb;
    /**
     * Rows in screen order; every change is followed by adapter.replaceAll(list), so positions
     * handed out by the adapter index this list.
     */
    private List<JSONObject> list;
    private SharedPreferences sp;
    private MemberListAdapter adapter;
    private TextView mpoptitle;
    private TextView mUpdateMakeSure;
    private CustomDialog dialog;
    /**
     * member_id of the row being edited, set by that row's edit icon and sent with request 3.
     */
    private String popmemberid;
    /**
     * Sex code for an edit, 1 for man or 0 for woman. Both places that set sex to 0 or 1 also set
     * editsex, so once confirm accepts sex, editsex holds the same value.
     */
    private int editsex;
    /**
     * Name sent with the edit request, kept so the type 3 reply can rebuild the row without
     * reading the reply data.
     */
    private String editname;
    private String deletememberid;
    private String updatename;
    private String updatesex;
    private String updateage;
    /**
     * Row index taken when a delete is confirmed; the type 4 reply removes list at this index.
     */
    private int deleteposition = 0;
    /**
     * Row index of the member being edited; the type 3 reply replaces list at this index.
     */
    private int editposition = 0;
    private boolean isEditOrAdd = true;//true添加成员，false编辑成员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatemembers);
        context = this;
        initview();
        setOnClick();

        // Request 1 fills the list; its reply arrives in onSuccess with type 1.
        HttpService.get().membersList(this,1,PromoteConfig.uid);
    }


    /**
     * 初始化控件
     */
    public void initview(){
        mImageBack = (ImageView) findViewById(R.id.title_back);
        mtitlename = (TextView) findViewById(R.id.title_name);
        mlistview = (ListView) findViewById(R.id.updatemember_listview);
        mAddLinear = (LinearLayout) findViewById(R.id.updatemember_add);
        mUpdateMakeSure = (TextView) findViewById(R.id.updatemember_makesure);
        mtitlename.setText("添加/编辑成员");

        // The adapter starts with no rows; they arrive with the reply to request 1.
        list = new ArrayList<JSONObject>();
        adapter = new MemberListAdapter(context,R.layout.membersitem,list);
        mlistview.setAdapter(adapter);
    }

    /**
     * 设置监听
     */
    public void setOnClick(){
        mImageBack.setOnClickListener(this);
        mAddLinear.setOnClickListener(this);
        mUpdateMakeSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.title_back:
                finish();
                break;
            //添加
            case R.id.updatemember_add:
                isEditOrAdd = true;
                showMemberPopup();
                // The popup title is set after showMemberPopup() because that call inflates a fresh
                // popup and rebinds mpoptitle to it.
                mpoptitle.setText("添加新成员");

                break;
            //添加完成
            case R.id.updatemember_makesure:
                // Result code 2 goes back with no intent data; the chosen members reach other
                // screens through MyApplication.setList, called on each row tap.
                setResult(2);
                finish();
                break;

            //点击删除
            case R.id.member_pop_delete:
                // The popup's close icon dismisses it and clears the choice; nothing is sent to
                // the server.
                if(alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                //重置弹窗
                sex = 2;
                manrb.setChecked(false);
                womanrb.setChecked(false);
                mEditName.setText("");
                break;
            //添加/编辑成员确定按钮
            case R.id.member_pop_makesure:
                // Only a non-empty name and a sex of 0 or 1 are required; age is not checked and
                // may be sent empty.
                String name = mEditName.getText().toString().trim();
                String age = mEditAge.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(context,"请填写姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(sex != 0 && sex != 1){
                    Toast.makeText(context,"请选择性别",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Add sends sex and edit sends editsex; these hold the same value here because
                // confirm has just checked sex.
                if(isEditOrAdd){
                    // The wait dialog is closed in onSuccess or onFail for types 2 and 3.
                    showDialog();
                    setMsg("请稍后...");
                    HttpService.get().addMembers(this, 2, PromoteConfig.uid,name,sex,age);
                }else{
                    editname = name;
                    showDialog();
                    setMsg("请稍后...");
                    HttpService.get().editMembers(this, 3, PromoteConfig.uid,popmemberid,name,editsex,age);
                }
                break;
            default:
                break;
        }
    }

    @Override
    //请求成功回传的数据
    public void onSuccess(String data, int type) {
        switch (type){
            //获取成员列表
            case 1:
                // A null or empty array leaves both list and the adapter as they were.
                List<JSONObject> templist = JSON.parseArray(data,JSONObject.class);
                if (null != templist && templist.size()>0){
                    list.addAll(templist);
                    adapter.replaceAll(templist);
                }
                break;
            //添加成员
            case 2:
                stopDialog();
                // The new member's four fields are read from the reply, copied into a MemberBean
                // and turned back into a JSONObject, which is appended as the last row. Example:
                // with 3 rows loaded, the new member lands at index 3.
                JSONObject object = JSONObject.parseObject(data);
                String resultmemerid = object.getString("member_id");
                String resultname = object.getString("name");
                String resultsex = object.getString("sex");
                String resultage = object.getString("age");
                MemberBean bean = new MemberBean();
                bean.setMember_id(resultmemerid);
                bean.setName(resultname);
                bean.setSex(resultsex);
                bean.setAge(resultage);
                String jsonString = JSON.toJSONString(bean);
                JSONObject jsonobject = JSONObject.parseObject(jsonString);
                list.add(jsonobject);
                adapter.replaceAll(list);
                //重置弹窗
                sex = 2;
                if(alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                manrb.setChecked(false);
                womanrb.setChecked(false);
                mEditName.setText("");

                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAddLinear.getWindowToken(), 0);
                Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                break;
            //编辑成员
            case 3:
                stopDialog();
                // The edit reply's data is not read; the row is rebuilt from popmemberid,
                // editname, editsex and the age still in the popup field, which is only dismissed
                // further down.
                MemberBean editbean = new MemberBean();
                editbean.setMember_id(popmemberid);
                editbean.setName(editname);
                // Sex is stored back as the text 男 or 女, the same text the edit icon compares
                // against when this row is opened again.
                if(editsex == 1){
                    editbean.setSex("男");
                }else if(editsex == 0){
                    editbean.setSex("女");
                }
                editbean.setAge(mEditAge.getText().toString().trim());
                String editjson = JSON.toJSONString(editbean);
                JSONObject editobject = JSONObject.parseObject(editjson);
                // The row is replaced in place, so its position stays the same and its selection
                // mark, kept by member_id, still matches it.
                list.set(editposition, editobject);
                adapter.replaceAll(list);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                //重置弹窗
                manrb.setChecked(false);
                womanrb.setChecked(false);
                mEditName.setText("");
                Toast.makeText(context,"修改成功",Toast.LENGTH_SHORT).show();
                break;
            //删除成员
            case 4:
                // The dialog field was set by the row's delete icon that started this request.
                // Example: deleting position 1 of 4 rows removes list[1], and the former rows 2
                // and 3 move to positions 1 and 2.
                Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // A deleted member is no longer among the selected ones handed to the caller.
                JSONObject deleted = list.remove(deleteposition);
                adapter.addlist.remove(deleted.getString("member_id"));
                adapter.resultlist.remove(deleted);
                adapter.replaceAll(list);
                break;

            default:
                break;
        }
    }

    /**
     * Failures of types 1 and 4 change nothing on screen; after a failed delete, the confirmation
     * dialog is not dismissed.
     */
    @Override
    public void onFail(int type) {
        // An add or edit that fails ends the wait its confirm started.
        if (type == 2 || type == 3) {
            stopDialog();
        }
    }

    /**
     * 显示添加/编辑成员弹窗
     */
    public void showMemberPopup(){

        // A new Dialog and new view references are created on every open, so the fields below
        // always point at the popup currently shown; its radio buttons start unchecked.
        sex = 2;
        alertDialog = new Dialog(context,R.style.dialog);
        popview = LayoutInflater.from(context).inflate(R.layout.addmemberpop,null);
        mDelete = (ImageView) popview.findViewById(R.id.member_pop_delete);
        mEditName = (EditText) popview.findViewById(R.id.member_pop_name);
        mEditAge = (EditText) popview.findViewById(R.id.member_pop_age);
        mMakeSure = (TextView) popview.findViewById(R.id.member_pop_makesure);
        mRG = (RadioGroup) popview.findViewById(R.id.member_pop_group);
        manrb = (RadioButton) popview.findViewById(R.id.member_pop_rb_man);
        womanrb = (RadioButton) popview.findViewById(R.id.member_pop_rb_woman);
        mpoptitle = (TextView) popview.findViewById(R.id.member_pop_edit_title);

        mMakeSure.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        //单选框监听
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    //男
                    case R.id.member_pop_rb_man:
                        sex = 1;
                        editsex = sex;
                        break;
                    //女
                    case R.id.member_pop_rb_woman:
                        sex = 0;
                        editsex = sex;
                        break;
                    default:break;
                }
            }
        });
        alertDialog.setContentView(popview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Touching outside or pressing back closes the popup without clearing the form; the next
        // open resets sex and builds new views.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The popup sits at the bottom of the screen and stretches across its full width.
        dialogWindow.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        alertDialog.show();
    }

    /**
     * 删除弹窗
     */
    public void delete(){
        CustomDialog dialog = new CustomDialog(context,R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialognotifay,null);
        dialog.create(dialog,view);
        TextView mTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView mMakeOk = (TextView) view.findViewById(R.id.dialog_ok);
        TextView mMakeCancle = (TextView) view.findViewById(R.id.dialog_cancle);
    }

    /**
     * 列表数据
     */
    public class MemberListAdapter extends QuickAdapter<JSONObject> {
        /**
         * member_ids of the selected rows; convert checks this list to draw the checked look, so a
         * selection survives redraws and edits.
         */
        private List<String> addlist = new ArrayList<String>();//选中的ID记录
        /**
         * The selected rows themselves, in tap order; this is the list handed to MyApplication.
         */
        private List<JSONObject> resultlist = new ArrayList<JSONObject>();//选中的成员数据
        public MemberListAdapter(Context context, int layoutResId,List<JSONObject> list) {
            super(context, layoutResId, list);
        }

        @Override
        protected void convert(final BaseAdapterHelper helper, final JSONObject item) {
            // Runs for each visible row on every redraw, so the listeners below are set again each
            // time and capture that row's current item and helper.
            View view = helper.getView(R.id.updatemember_item);
            ImageView img = helper.getView(R.id.updatemember_item_check);
            ImageView xiugaiimg = helper.getView(R.id.member_item_xiugai);
            ImageView mdelete = helper.getView(R.id.member_item_delete);
            String member_id = item.getString("member_id");
            String name = item.getString("name");
            String membersex = item.getString("sex");
            String age = item.getString("age");
            //选中状态记录
            if(addlist.contains(member_id)){
                view.setBackgroundResource(R.drawable.addmembercheck);
                img.setImageResource(R.drawable.membercheck);
            }else{
                img.setImageResource(R.drawable.membernocheck);
                view.setBackgroundResource(R.drawable.addmembernocheck);
            }
            helper.setText(R.id.member_item_name,name);
            helper.setText(R.id.member_item_sex,membersex);
            helper.setText(R.id.member_item_age,age);
            //点击选中监听
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String memberid = item.getString("member_id");
                    if(!(addlist.contains(memberid))){
                        addlist.add(memberid);
                        resultlist.add(item);
                    }else{
                        addlist.remove(memberid);
                        resultlist.remove(item);
                    }
                    MyApplication.getInstance().setList(resultlist);
                    adapter.replaceAll(list);
                }
            });
            //点击编辑成员信息
            xiugaiimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the popup to edit mode and keeps the row's values, because they are
                    // written into the fresh popup below.
                    isEditOrAdd = false;
                    updatename = item.getString("name");
                    updatesex = item.getString("sex");
                    updateage = item.getString("age");
                    popmemberid = item.getString("member_id");
                    // showMemberPopup() builds new popup views, so the name, age, title and radio
                    // state must be filled in after it, or they land on the previous popup.
                    showMemberPopup();
                    mEditName.setText(updatename);
                    mEditAge.setText(updateage);
                    mpoptitle.setText("编辑成员");
                    //编辑项的位置
                    editposition = helper.getPosition();
                    // Sex text other than 男 or 女 leaves sex at 2, so confirm asks for a choice
                    // before anything is sent.
                    if(updatesex.equals("男")){
                        sex = 1;
                        editsex = sex;
                        manrb.setChecked(true);
                    }else if(updatesex.equals("女")){
                        sex = 0;
                        editsex = sex;
                        womanrb.setChecked(true);
                    }
                }
            });
            //点击删除成员
            mdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is kept in the field so the type 4 reply can dismiss it.
                    dialog = new CustomDialog(context,R.style.dialog);
                    View view = LayoutInflater.from(context).inflate(R.layout.dialognotifay,null);
                    dialog.create(dialog,view);
                    TextView mTitle = (TextView) view.findViewById(R.id.dialog_title);
                    TextView mMakeOk = (TextView) view.findViewById(R.id.dialog_ok);
                    TextView mMakeCancle = (TextView) view.findViewById(R.id.dialog_cancle);
                    mTitle.setText("你确定要删除该成员吗？");
                    mMakeOk.setText("确定");
                    mMakeCancle.setText("取消");
                    mMakeOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id and position are read only when OK is tapped, from this row's
                            // item and helper; the dialog is dismissed by the type 4 reply, not
                            // here.
                            deletememberid = item.getString("member_id");
                            deleteposition = helper.getPosition();
                            HttpService.get().deleteMember(UpdateMemberActivity.this,4,PromoteConfig.uid,deletememberid);
                        }
                    });
                    mMakeCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }
}
