/*
 * Shows the status of one host device and its wired and wireless zones, for the DevID given in the
 * launching intent. onCreate binds views, shows the empty state and calls initData, which shows a
 * progress dialog and asks DevStatus.RefreshData for fresh data. On success, InfalateData parses
 * the host and zone status strings into the two DsBean lists that back the adapters; every failure
 * path keeps the empty state. The refresh button repeats the request.
 */
package com.prinera.alarm921_2.ui.sykj.devstatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.api.CallBack;
import com.prinera.alarm921_2.api.DevStatus;
import com.prinera.alarm921_2.ui.widget.BaseListView;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class StatusActivity extends Activity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mTilte;
	private ImageView mRefresh;
	private ScrollView mData;
	private LinearLayout mEmpty;
	private TextView mHostName;
	private TextView mHostStatus;
	private BaseListView mWiredLv;
	private BaseListView mWirelessLv;
	private String mDevID;
	private ArrayList<DsBean> hList = new ArrayList<>();
	private ArrayList<DsBean> dList = new ArrayList<>();
	/**
	 * Each adapter holds the same list instance the activity fills, so InfalateData must change
	 * these lists in place and then notify.
	 */
	private DefenceAdapter mHAdapter = new DefenceAdapter(hList);
	private DefenceAdapter mDAdapter = new DefenceAdapter(dList);
	private CustomProgressDialog mWait;

	private void bindViews() {
		mBack = (ImageView) findViewById(R.id.Back);
		mTilte = (TextView) findViewById(R.id.Tilte);
		mRefresh = (ImageView) findViewById(R.id.Refresh);
		mData = (ScrollView) findViewById(R.id.Data);
		mEmpty = (LinearLayout) findViewById(R.id.Empty);
		mHostName = (TextView) findViewById(R.id.HostName);
		mHostStatus = (TextView) findViewById(R.id.HostStatus);
		mWiredLv = (BaseListView) findViewById(R.id.WiredLv);
		mWirelessLv = (BaseListView) findViewById(R.id.WirelessLv);

		mWiredLv.setAdapter(mHAdapter);
		mWirelessLv.setAdapter(mDAdapter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);
		bindViews();
		initViews();
		initData();
	}

	public void initViews() {
		mRefresh.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// The empty layout stays up until a successful response is parsed.
		ShowEmpty();
		mWait = new CustomProgressDialog(StatusActivity.this);

	}

	public void initData() {
		mDevID = getIntent().getStringExtra("DevID");
		mWait.show();
		Log.e("sAnChu", "DevID:" + mDevID);
		DevStatus.RefreshData(mDevID, new CallBack() {

			@Override
			public void onTimeOut() {
				Log.e("sAnChu", "RefreshData TimeOut");
				mWait.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowEmpty();
					}
				});
			}

			@Override
			public void onOK(String response) {
				mWait.dismiss();
				Log.e("sAnChu", "RefreshData OK");

				// Both status strings are read before posting to the UI thread, and both must be
				// non-empty for the data view to replace the empty one.
				final String hostStatus = DevStatus.GetHostStatus(mDevID);
				final String defenceStatus = DevStatus.GetDefenceStatus(mDevID);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(hostStatus) && !TextUtils.isEmpty(defenceStatus)) {
							InfalateData(hostStatus, defenceStatus);
							HideEmpty();
						} else {
							ShowEmpty();
						}
					}
				});
			}

			@Override
			public void onFail(String reason) {
				mWait.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowEmpty();
					}
				});
				Log.e("sAnChu", "RefreshData Failed");
			}

			@Override
			public void onError() {

				mWait.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowEmpty();
					}
				});
				Log.e("sAnChu", "RefreshData Error");
			}

		});
	}

	protected void ShowEmpty() {
		mData.setVisibility(View.GONE);
		mEmpty.setVisibility(View.VISIBLE);
	}

	protected void HideEmpty() {
		mData.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
	}

	public void InfalateData(String host, String defence) {

		if (!TextUtils.isEmpty(host)) {
			// Takes the host text after the "STAS*" marker with "#@" removed. Index 8–9 holds the
			// host state in hex, and index 2–3 holds a byte whose bits give the wired zones.
			String hDAta = host.substring(host.indexOf("STAS*") + 5);
			hDAta = hDAta.replace("#@", "");
			Log.e("sAnChu", hDAta);
			String status = hDAta.substring(8, 10);
			setHostStatus(status);
			hList.clear();
			// The byte splits into 8 bits, so there are always 8 wired zones, numbered 01 to 08.
			// Zone 1 takes the most significant bit; for example, hex A1 gives 1,0,1,0,0,0,0,1. A
			// 0 bit gives the first label and a 1 bit the second.
			byte[] bs = GetBooleanArray(Integer.valueOf(hDAta.substring(2, 4), 16).byteValue());
			for (int i = 0; i < bs.length; i++) {
				DsBean bean = new DsBean();
				bean.name = "防区" + (String.valueOf(i).length() == 1 ? "0" + (i + 1) : "" + (i + 1));
				bean.staus = String.valueOf(bs[i]).contentEquals("0") ? "正常" : "故障";
				hList.add(bean);
			}
			mHAdapter.notifyDataSetChanged();
		}

		if (!TextUtils.isEmpty(defence)) {
			// Zone entries follow the "WIRE*" marker, separated by commas once ";" and "#@" are
			// removed; an empty remainder yields no rows.
			String dDAta = defence.substring(defence.indexOf("WIRE*") + 5);
			dDAta = dDAta.replace(";", "");
			dDAta = dDAta.replace("#@", "");
			Log.e("sAnChu", dDAta);
			String[] arr = dDAta.isEmpty() ? new String[0] : dDAta.split(",");
			dList.clear();
			for (int i = 0; i < arr.length; i++) {
				// 0000（正常） 0010（欠压） 0020（报警）0040（开门） 0080（离线）
				DsBean bean = new DsBean();
				// Each entry's first two characters name the zone, and its last two are the hex
				// status code.
				bean.name = "防区" + (arr[i].substring(0, 2));
				bean.staus = GetWireLessStatus(arr[i].substring(arr[i].length() - 2));

				dList.add(bean);
			}
			mDAdapter.notifyDataSetChanged();

		}
	}

	private void setHostStatus(String status) {
		String msg = "";
		byte state = Integer.valueOf(status, 16).byteValue();
		switch (state) {
		case 0x02:
			msg += "周报布防";
			break;
		case 0x01:
			msg += "常规布防";
			break;
		case 0x00:
			msg += "撤防";
		default:
			break;
		}
		Log.e("sAnChu", "ss" + state);
		// The label depends only on whether the code is exactly "48"; any other two characters
		// give the second label.
		mHostStatus.setText(status.contentEquals("48") ? "撤防" : "布防");
	}

	/**
	 * Matches one whole status byte, so a code that combines listed values, such as 30, falls to
	 * the default label.
	 */
	String GetWireLessStatus(String msg) {
		// 0000（正常） 0010（欠压） 0020（报警）0040（开门） 0080（离线）
		String str = "";
		byte code = Integer.valueOf(msg, 16).byteValue();
		switch (code) {
		// Parsed codes of 80 and up are negative as bytes (80 hex becomes -128), so each case
		// constant is cast to byte to match.
		case (byte) 0x80:
			str += "离线";
			break;
		case (byte) 0x40:
			str += "开门";
			break;
		case (byte) 0x20:
			str += "报警";
			break;
		case (byte) 0x10:
			str += "欠压";
			break;
		case (byte) 0x00:
			str += "正常";
			break;
		default:
			str += "未知";
			break;
		}
		return str;
	}

	// Splits a byte into its 8 bits, most significant bit first.
	public static byte[] GetBooleanArray(byte value) {
		byte b[] = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) (value & 1);
			// The shift is signed, but only the lowest bit is read each round, so the 8 rounds see
			// each original bit once.
			value = (byte) (value >> 1);
		}
		return b;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Back:
			finish();
			break;
		case R.id.Refresh:
			// Refresh reruns the whole request, including the progress dialog.
			initData();
			break;
		default:
			break;
		}

	}

	public static class DsBean {
		public String name;
		public String staus;
	}

	class ViewHolder {
		private TextView mTvName;
		private TextView mTvStatus;

		private void bindViews(View v) {
			mTvName = (TextView) v.findViewById(R.id.TvName);
			mTvStatus = (TextView) v.findViewById(R.id.TvStatus);
		}

		public ViewHolder(View v) {
			bindViews(v);
		}

	}

	class DefenceAdapter extends BaseAdapter {
		private List<DsBean> dList;

		public DefenceAdapter(List<DsBean> dList) {
			super();
			this.dList = dList;
		}

		@Override
		public int getCount() {
			return dList.size();
		}

		@Override
		public Object getItem(int position) {
			return dList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// ViewHolder travels in the view tag.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_status_defence, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DsBean bean = dList.get(position);
			holder.mTvName.setText(bean.name);
			holder.mTvStatus.setText(bean.staus);
			return convertView;
		}

	}

}
