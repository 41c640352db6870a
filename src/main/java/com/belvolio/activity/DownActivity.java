/*
 * Downloads one book's zip from the url extra into BelvoLio/zip/<flag>.zip on the SD path and
 * shows the percent done, then hands the file to ZipExtractorTask to extract into BelvoLio/res.
 * The result counts as success only when it is non-negative and BelvoLio/res/<flag> exists; only
 * then does the learn button appear. handle is non-null only while the request is running, and
 * onDestroy relies on that to cancel an unfinished download and delete the partial file. goLearn
 * sends math books to ranking or login, and every other book to DetailActivity.
 */
package com.belvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.belvolio.R;
import com.belvolio.ctrl.NetIsUseful;
import com.belvolio.ctrl.SdCardCtrl;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ZipExtractorTask;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

/**
 * 下载(或更新)一本教材:把资源包下载到 BelvoLio/zip/flag.zip,显示进度,
 * 再解压到 BelvoLio/res(得到 res/flag/images、res/flag/audio),完成后可以开始学习
 */
public class DownActivity extends Activity {
	private ImageView mBookImg;
	private TextView mBookName;
	private TextView mDowning;
	private ProgressBar mProgressBar;
	private TextView mPercent;
	private TextView mLearn;
	private TextView mCancel;

	private boolean isdown;// 是否已下载过(更新)
	private String url;
	private String flag;
	private String bookid;
	private String grade;
	private String imgurl;
	private String notdownimg;
	/**
	 * Only the value 1 marks a math book; any other value, including the default 0 when the extra
	 * is absent, leads to DetailActivity.
	 */
	private int ismath;

	private File zipFile;
	/**
	 * Set when the request starts and cleared in both the success and failure callbacks, so a
	 * non-null value means the download is unfinished.
	 */
	private RequestHandle handle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		Intent intent = getIntent();
		isdown = intent.getBooleanExtra("isdown", false);
		url = intent.getStringExtra("url");
		flag = intent.getStringExtra("flag");
		bookid = intent.getStringExtra("bookid");
		grade = intent.getStringExtra("grade");
		imgurl = intent.getStringExtra("imgurl");
		notdownimg = intent.getStringExtra("notdownimg");
		ismath = intent.getIntExtra("ismath", 0);

		mBookImg = (ImageView) findViewById(R.id.down_bookimg);
		mBookName = (TextView) findViewById(R.id.down_book_name);
		mDowning = (TextView) findViewById(R.id.down_ing);
		mProgressBar = (ProgressBar) findViewById(R.id.down_pbr);
		mPercent = (TextView) findViewById(R.id.down_percent);
		mLearn = (TextView) findViewById(R.id.down_learn);
		mCancel = (TextView) findViewById(R.id.cancle_text);

		mBookName.setText(grade);
		FinalBitmap.create(this).display(mBookImg, notdownimg);
		mProgressBar.setMax(100);
		// Hidden until extraction succeeds in onPostExecute.
		mLearn.setVisibility(View.GONE);

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLearn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLearn();
			}
		});

		startDownload();
	}

	/**
	 * 开始下载资源包
	 */
	private void startDownload() {
		// Both values are required, because flag names the zip file and also the res folder that
		// is checked after extraction.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(flag)) {
			mDowning.setText("下载地址无效");
			Toast.makeText(this, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetIsUseful.isNetWorkAvailable(this)) {
			mDowning.setText("下载失败");
			Toast.makeText(this, "请检查你的网络连接！", Toast.LENGTH_LONG).show();
			return;
		}
		mDowning.setText(isdown ? "正在更新..." : "正在下载...");
		SdCardCtrl.createFile("BelvoLio/zip");
		zipFile = new File(SdCardCtrl.getSDPath() + "/BelvoLio/zip", flag + ".zip");
		AsyncHttpClient client = new AsyncHttpClient();
		handle = client.get(url, new FileAsyncHttpResponseHandler(zipFile) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// A non-positive total is skipped to avoid dividing by zero. The float multiply
				// avoids int overflow of bytesWritten*100 on large files; e.g. 512000 of 2048000
				// bytes gives 25.0, shown as 25%.
				if (totalSize > 0) {
					setPercent((int) (bytesWritten * 100.0f / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Clearing handle first tells onDestroy that the zip is complete and must be kept.
				handle = null;
				setPercent(100);
				unzip();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				handle = null;
				// Removes whatever partial data the failed request wrote to zipFile.
				zipFile.delete();
				mDowning.setText("下载失败");
				Toast.makeText(DownActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setPercent(int percent) {
		mProgressBar.setProgress(percent);
		mPercent.setText(percent + "%");
	}

	/**
	 * 解压到 BelvoLio/res
	 */
	private void unzip() {
		mDowning.setText("正在解压...");
		SdCardCtrl.createFile("BelvoLio/res");
		new ZipExtractorTask(zipFile.getAbsolutePath(), SdCardCtrl.getSDPath() + "/BelvoLio/res",
				bookid, this, true, grade) {
			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				// The activity is already leaving, so its views are not updated.
				if (isFinishing()) {
					return;
				}
				// Either check failing shows the failure text; e.g. a result of 0 with no
				// res/<flag> folder still counts as failed.
				if (result >= 0 && SdCardCtrl.hasPath("BelvoLio/res/" + flag)) {
					mDowning.setText("下载完成");
					// Replaces the cover shown during download (notdownimg) with the imgurl image.
					FinalBitmap.create(DownActivity.this).display(mBookImg, imgurl);
					mLearn.setVisibility(View.VISIBLE);
					mCancel.setText("返回");
				} else {
					mDowning.setText("解压失败");
				}
			}
		}.execute();
	}

	/**
	 * 开始学习:数学进排名(需登录),其他进入课本
	 */
	private void goLearn() {
		Intent intent;
		if (ismath == 1) {
			// PromoteConfig.login is a static flag; when it is false the user goes to
			// LoginActivity and the bookid is not passed.
			if (!PromoteConfig.login) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, MathRankActivity.class);
				intent.putExtra("bookid", bookid);
			}
		} else {
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("flag", flag);
		}
		startActivity(intent);
		// Finishing here means back from the learning page skips this screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 下载未完成就离开:取消下载并删掉不完整的包
		if (handle != null) {
			handle.cancel(true);
			if (zipFile != null) {
				// A finished download has handle set to null, so its zip is never deleted here.
				zipFile.delete();
			}
		}
	}
}
