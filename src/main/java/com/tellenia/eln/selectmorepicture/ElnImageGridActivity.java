/*
 * Shows one album's pictures in a grid and collects picks through ElnImageGridAdapter, which
 * reports the running count through its TextCallback and sends message 0 to mHandler when the
 * limit is reached. Each screen registers itself in ElnImageFile when created and unregisters on
 * cancel or back. That way, ElnImageFile.clearActivity finishes only the screens still open when
 * "done" is pressed.
 */
package com.tellenia.eln.selectmorepicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.event.ElnPathEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The pictures of one album (extras ElnTestPicActivity.EXTRA_IMAGE_LIST / EXTRA_IMAGE_Name) to
 * pick from; "done" sends the picked paths to CameraPlugin.sendPath as an ElnPathEvent and
 * closes the picker screens.
 */
public class ElnImageGridActivity extends Activity {
	private String TAG = ElnImageGridActivity.class.getSimpleName();
	private List<ElnImageItem> dataList;
	private GridView gridView;
	private ElnImageGridAdapter adapter;
	private TextView bt;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The grid adapter allows a pick only while ElnBimp.max plus its picks stays under 9.
				Toast.makeText(ElnImageGridActivity.this, "最多选择" + (9 - ElnBimp.max) + "张图片", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eln_activity_image_grid);
		ElnImageFile.addActivity(this);
		// The extra is a Serializable list, so the cast is unchecked, and onDestroy checks
		// dataList for null.
		dataList = (List<ElnImageItem>) getIntent().getSerializableExtra(ElnTestPicActivity.EXTRA_IMAGE_LIST);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(ElnTestPicActivity.EXTRA_IMAGE_Name));
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ElnImageGridAdapter(this, dataList, mHandler);
		gridView.setAdapter(adapter);
		bt = (TextView) findViewById(R.id.bt);
		bt.setText("完成(0)");
		adapter.setTextCallback(new ElnImageGridAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				bt.setText("完成(" + count + ")");
			}
		});
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the shared path list first, so paths from an earlier pick are not sent
				// again with these.
				ElnImageFile.clearList();
				ElnImageFile.addPaths(adapter.getMap().values());
				LogUtil.i(TAG, "picked " + adapter.getMap().size());
				// getPathList hands over a copy, so the event keeps these paths even if
				// ElnImageFile.clearList runs again.
				EventBus.getDefault().post(new ElnPathEvent(ElnImageFile.getPathList()));
				// This also finishes this screen, because onCreate registered it.
				ElnImageFile.clearActivity();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters before finishing, so a later clearActivity does not act on a closed
				// screen.
				ElnImageFile.clearOneAcitvity(ElnImageGridActivity.this);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		ElnImageFile.clearOneAcitvity(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null && dataList != null) {
			adapter.clearCache();
		}
	}
}
