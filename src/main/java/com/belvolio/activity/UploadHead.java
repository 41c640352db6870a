/*
 * Lets a new user pick a gallery image, re-encodes it to avatar.png at the SD path and shows it as
 * a preview. When no image was picked, the next button goes straight to WelcomeActivity. Otherwise
 * it posts the file with the userid extra to the avatar endpoint; on result 1 it saves the
 * returned avatar value in the "userInfo" preferences and then opens WelcomeActivity. avatarFile
 * is the state shared between picking and uploading.
 */
package com.belvolio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvolio.R;
import com.belvolio.ctrl.GetAjaxParams;
import com.belvolio.ctrl.SdCardCtrl;
import com.belvolio.ctrl.SetFont;
import com.belvolio.server.ApiUrl;
import com.belvolio.server.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的最后一步:从相册选一张头像上传(可跳过),然后进入欢迎页。
 */
public class UploadHead extends BaseActivity {

	/**
	 * Matched in onActivityResult to recognise the gallery pick.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;

	private ImageView headImage;
	/**
	 * Null until a picked image is being written; the next button uses it to choose between
	 * skipping and uploading.
	 */
	private File avatarFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_head);
		SetFont.applyFont(this, findViewById(R.id.pageContent));
		headImage = (ImageView) findViewById(R.id.userheadimg);
		findViewById(R.id.albumBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				intentAlbum.setType("image/*");
				startActivityForResult(intentAlbum, IMAGE_REQUEST_CODE);
			}
		});
		findViewById(R.id.nextStepBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (avatarFile == null) {
					goWelcome();
				} else {
					upload();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves any earlier pick and preview unchanged.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// Every pick overwrites the same path, so only the latest image is uploaded.
				avatarFile = new File(SdCardCtrl.getSDPath() + "/avatar.png");
				FileOutputStream out = new FileOutputStream(avatarFile);
				// PNG is lossless, so the quality argument 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// Reached only when both reading and writing succeeded.
				headImage.setImageBitmap(bitmap);
			} catch (IOException e) {
				ToastUtil.showShortToast(this, "图片读取失败");
			}
		}
	}

	private void upload() {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("user_id", getIntent().getStringExtra("userid"));
		AjaxParams params = GetAjaxParams.getParams(postMap);
		try {
			// Adds avatarFile as the "file" part next to the user_id field.
			params.put("file", avatarFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		new FinalHttp().post(ApiUrl.UPAVATAR, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				// Uses the shared BaseActivity dialog; both the success and failure callbacks stop
				// it.
				showDialog();
				setMsg("请稍后...");
			}

			@Override
			public void onSuccess(Object t) {
				stopDialog();
				try {
					JSONObject backData = new JSONObject(t.toString());
					// On result 1, content is an object holding avatar; otherwise content is a
					// message string, which is shown as a toast.
					if (backData.getInt("result") == 1) {
						SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
						editor.putString("avatar", backData.getJSONObject("content").getString("avatar"));
						// commit stores the avatar before the welcome page opens.
						editor.commit();
						goWelcome();
					} else {
						ToastUtil.showShortToast(UploadHead.this, backData.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				stopDialog();
				ToastUtil.showShortToast(UploadHead.this, strMsg);
			}
		});
	}

	private void goWelcome() {
		startActivity(new Intent(this, WelcomeActivity.class));
		// Finishing means back from the welcome page does not return to this step.
		finish();
	}
}
