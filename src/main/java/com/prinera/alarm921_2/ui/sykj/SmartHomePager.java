/*
 * Builds the smart-home device page: a list of items fetched through Alarm921UICtrl, a control
 * menu dialog with add, delete, modify and refresh, and a delete confirmation dialog. User actions
 * either call static Alarm921UICtrl methods or start SmartHomeSetActivity for a result. Outcomes
 * arrive later through OnOuputChange once Init has registered this object with
 * AlarmBackgroundService, and Exit unregisters it. That callback compares each status or counter
 * in the output with the last value seen, so toasts and list reloads happen only on a change. The
 * inner adapter keeps one prebuilt row view per position and tracks the highlighted row itself.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SmartHomePager implements Alarm921UICtrlNotify, DevListListener {
	/**
	 * Inflates three layouts: the control menu, the delete hint and the list tab that becomes the
	 * page view. The listeners read m_Menudialog and m_DeleteHintDialog only when clicked, so
	 * assigning those fields later in this constructor is enough.
	 */
	public SmartHomePager(Context Ctx, MainSykjActivity Act) {
		m_Ctx = Ctx;
		m_MainAct = Act;
		m_CurSmartHomeItem = new SmartHomeItem();
		m_szIndex = Ctx.getString(R.string.Index);
		m_szName = Ctx.getString(R.string.Name);
		m_szType = Ctx.getString(R.string.Type);
		m_szLocation = Ctx.getString(R.string.Location);

		m_WaitDialog = new CustomProgressDialog(Ctx);
		m_WaitDialog.setCancelable(false);
		Act.findViewById(R.id.Btn_Main2_SmartHomeCtrl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// m_DevItem stays null until OnDevItemClick supplies a device, so the menu
						// cannot open before that.
						if (m_DevItem == null) {
							m_MainAct.ToastShow("未选中设备");
							return;
						}
						if (!m_Menudialog.isShowing())
							m_Menudialog.show();
					}
				});
		LayoutInflater Inflater = Act.getLayoutInflater();
		View tView = Inflater.inflate(R.layout.smart_home_ctrl_list, null);
		OnClickListener tlistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				// Each recognised button closes the menu after acting, while unknown ids leave it
				// open.
				boolean IsCloseDialog = true;
				switch (v.getId()) {
				case R.id.Btn_Shcl_Add:
					i = new Intent();
					i.putExtra("TitleResID", SmartHomeSetActivity.SET_TYPE_ADD);
					i.setClass(m_Ctx, SmartHomeSetActivity.class);
					MainSykjActivity.ChangePauseStat(MainSykjActivity.PAUSE_STAT_JUMP_ACTIVITY);
					m_MainAct.startActivityForResult(i,
							ACTIVITY_REQUESET_CODE_ADD);
					break;
				case R.id.Btn_Shcl_Delete:
					// The selection is -1 when no row is highlighted; the chosen item is kept in
					// m_CurSmartHomeItem so that the confirm button later deletes that item's
					// Index.
					int SeletedPostion = m_ListAdapter.getSelectIndex();
					if (SeletedPostion < 0) {
						m_MainAct.ToastShow("未选中想要删除的设备");
						break;
					}
					m_CurSmartHomeItem = m_SmartHomeArrayList
							.get(SeletedPostion);
					m_TvIndex
							.setText(m_szIndex + ":" + m_CurSmartHomeItem.Index);
					m_TvType.setText(m_szType + ":" + m_CurSmartHomeItem.Type);
					m_TvName.setText(m_szName + ":" + m_CurSmartHomeItem.Name);
					m_TvLocation.setText(m_szLocation + ":"
							+ m_CurSmartHomeItem.Location);
					m_DeleteHintDialog.show();
					break;
				case R.id.Btn_Shcl_Modify:
					if (m_SmartHomeArrayList.size() == 0) {
						m_MainAct.ToastShow("没有设备可以修改，请点\"添加\"");
						// Returns instead of breaking, so the menu stays open on an empty list.
						return;
					}
					if (m_ListAdapter.getSelectIndex() < 0) {
						m_MainAct.ToastShow("未选中想要修改的设备");
						break;
					}
					i = new Intent();
					i.putExtra("TitleResID", SmartHomeSetActivity.SET_TYPE_MODIFY);
					// Sends the item's Index field, not its list position, so the set activity
					// works on the device number.
					i.putExtra(
							"SelectIndex",
							m_SmartHomeArrayList.get(
									m_ListAdapter.getSelectIndex()).Index);
					i.setClass(m_Ctx, SmartHomeSetActivity.class);
					MainSykjActivity.ChangePauseStat(MainSykjActivity.PAUSE_STAT_JUMP_ACTIVITY);
					m_MainAct.startActivityForResult(i,
							ACTIVITY_REQUESET_CODE_MODIFY);
					break;
				case R.id.Btn_Shcl_Refresh:
					// The result comes back through OnOuputChange as SmartHomeRefreshStat and
					// SmartHomeListChangedCnt changes.
					Alarm921UICtrl.RefreshSmartHomeList();
					break;
				default:
					IsCloseDialog = false;
					break;
				}
				if (IsCloseDialog)
					m_Menudialog.dismiss();
			}
		};
		int[] IDs = new int[] { R.id.Btn_Shcl_Add, R.id.Btn_Shcl_Delete,
				R.id.Btn_Shcl_Modify, R.id.Btn_Shcl_Refresh, };
		int i;
		for (i = 0; i < IDs.length; i++)
			tView.findViewById(IDs[i]).setOnClickListener(tlistener);
		m_Menudialog = new AlertDialog.Builder(m_Ctx).setView(tView).create();
		tView = Inflater.inflate(R.layout.smart_home_delete_hint, null);
		m_TvIndex = (TextView) tView.findViewById(R.id.Tv_Shdh_Index);
		m_TvName = (TextView) tView.findViewById(R.id.Tv_Shdh_Name);
		m_TvType = (TextView) tView.findViewById(R.id.Tv_Shdh_Type);
		m_TvLocation = (TextView) tView.findViewById(R.id.Tv_Shdh_Location);
		OnClickListener tHintListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.Btn_Shdh_Cancel:
					m_DeleteHintDialog.dismiss();
					break;
				case R.id.Btn_Shdh_Comfirm:
					// Only requests deletion; the dialog closes and the row is removed in
					// OnOuputChange when SmartHomeDeleteStat becomes 2.
					Alarm921UICtrl
							.DeleteSmarHomeDev(m_CurSmartHomeItem.Index);
					break;
				default:
					break;
				}
			}
		};
		int[] HintIDs = new int[] { R.id.Btn_Shdh_Comfirm, R.id.Btn_Shdh_Cancel, };
		for (i = 0; i < HintIDs.length; i++)
			tView.findViewById(HintIDs[i]).setOnClickListener(tHintListener);
		m_DeleteHintDialog = new AlertDialog.Builder(m_Ctx).setView(tView)
				.create();
		View Tab = Inflater.inflate(R.layout.main2_smart_home_list, null);
		m_ListAdapter = new MyListAdapter();
		m_LvList = (ListView) Tab.findViewById(R.id.Lv_Mshl_List);
		m_LvList.setAdapter(m_ListAdapter);
		m_LvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int SeletedPostion = m_ListAdapter.getSelectIndex();
				// Highlights the tapped row, then reports that item's Index, not its position.
				if (SeletedPostion != position)
					m_ListAdapter.setSelectIndex(position);
				System.out.println("onItemClick:" + position);
				Alarm921UICtrl
						.OnSmartHomeListItemClick(m_SmartHomeArrayList.get(
								position).Index);
			}
		});
		m_View = Tab;
	}

	public void Init() {
		// The returned id is the only handle Exit has for unregistering.
		m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
	}

	public void Exit() {
		m_Menudialog.dismiss();
		m_WaitDialog.dismiss();
		AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
	}

	public View GetPagerView() {
		return m_View;
	}

	/**
	 * Both request codes reload the list only when resultCode is 0; any other result leaves the
	 * list as it was.
	 */
	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_REQUESET_CODE_ADD:
			if (resultCode == 0)
				Alarm921UICtrl.RefreshSmartHomeList();
			break;
		case ACTIVITY_REQUESET_CODE_MODIFY:
			if (resultCode == 0)
				Alarm921UICtrl.RefreshSmartHomeList();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) {
		// Each status is edge-triggered: a refresh going 1 then 2 shows "refreshing" and then
		// success, closing the wait dialog, while a repeated 2 shows nothing. Because the field
		// starts at 0, an initial 0 gives no toast.
		if (Output.SmartHomeRefreshStat != m_LastRefreshListStat) {
			m_LastRefreshListStat = Output.SmartHomeRefreshStat;
			switch (m_LastRefreshListStat) {
			case 0:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新智能家居列表已停止");
				break;
			case 1:
				m_MainAct.ToastShow("正在刷新智能家居");
				break;
			case 2:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新智能家居列表成功");
				break;
			case 3:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新智能家居列表失败");
				break;
			case 4:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新智能家居列表超时");
				break;
			default:
				m_MainAct.ToastShow("连接异常，请重新登录或稍后再试");
				break;
			}
		}
		// A new counter value means the list changed: it is cleared, refilled, sorted by Index and
		// pushed to the adapter, which rebuilds every row and clears the selection.
		if (Output.SmartHomeListChangedCnt != m_SmartHomeListChangedCnt) {
			m_SmartHomeListChangedCnt = Output.SmartHomeListChangedCnt;
			m_SmartHomeArrayList.clear();
			int iRetS = Alarm921UICtrl.GetSmartHomeList(m_SmartHomeArrayList);
			// The return code is only logged, so the list is sorted and shown whatever it is.
			if (iRetS == 0) {
				System.out.println("m_SmartHomeArrayList.size="
						+ m_SmartHomeArrayList.size());
			}
			SortHomeArrayList(m_SmartHomeArrayList);
			m_ListAdapter.setData(m_SmartHomeArrayList);
		}
		if (m_SmartHomeDeleteStat != Output.SmartHomeDeleteStat) {
			m_SmartHomeDeleteStat = Output.SmartHomeDeleteStat;
			switch (m_SmartHomeDeleteStat) {
			case 0:
				m_MainAct.ToastShow("停止删除操作");
				break;
			case 1:
				m_MainAct.ToastShow("正在删除");
				break;
			case 2:
				m_MainAct.ToastShow("删除成功");
				m_DeleteHintDialog.dismiss();
				// Removes the highlighted row locally rather than fetching the list again.
				m_ListAdapter.DeleteSelectItem();
				break;
			case 3:
				m_MainAct.ToastShow("删除失败");
				break;
			case 4:
				m_MainAct.ToastShow("删除操作超时");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sorts ascending by Index, for example 5, 2, 9 becomes 2, 5, 9. Comparing instead of
	 * subtracting keeps the result correct for indexes far apart, and equal indexes compare as 0.
	 */
	public static void SortHomeArrayList(ArrayList<SmartHomeItem> List) {
		Collections.sort(List, new Comparator<SmartHomeItem>() {
			@Override
			public int compare(SmartHomeItem lhs, SmartHomeItem rhs) {
				return (lhs.Index > rhs.Index ? 1 : (lhs.Index < rhs.Index ? -1
						: 0));
			}
		});
	}

	@Override
	public void OnDevItemClick(DevListItemContent d) {
		m_DevItem = d;
	}

	private final Context m_Ctx;
	private final MainSykjActivity m_MainAct;
	private int m_LastRefreshListStat = 0;
	private int m_SmartHomeListChangedCnt;
	private int m_SmartHomeDeleteStat;
	private AlertDialog m_Menudialog = null, m_DeleteHintDialog = null;
	private View m_View;
	private ListView m_LvList;
	private MyListAdapter m_ListAdapter;
	private TextView m_TvIndex, m_TvName, m_TvType, m_TvLocation;
	private CustomProgressDialog m_WaitDialog;
	private ArrayList<SmartHomeItem> m_SmartHomeArrayList = new ArrayList<SmartHomeItem>();
	private int m_NotifyID;
	private DevListItemContent m_DevItem = null;
	private String m_szIndex, m_szName, m_szType, m_szLocation;
	private SmartHomeItem m_CurSmartHomeItem;

	/**
	 * m_ViewList holds one inflated row per position and survives between setData calls, so it may
	 * hold more views than m_ArraySize. getCount and getView rely on m_ArraySize, and the extra
	 * views stay cached.
	 */
	private class MyListAdapter extends BaseAdapter {
		public void DeleteSelectItem() {
			// Removes both the cached view and the backing item at the selected position, then
			// clears the selection and shrinks the count by one.
			if (m_SelectIndex >= 0) {
				m_ViewList.remove(m_SelectIndex);
				System.out.println(m_SmartHomeArrayList.size());
				if (m_SmartHomeArrayList.size() > 0)
					m_SmartHomeArrayList.remove(m_SelectIndex);
				m_SelectIndex = -1;
				m_ArraySize--;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return m_ArraySize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int getSelectIndex() {
			return m_SelectIndex;
		}

		public void setSelectIndex(int Index) {
			// Out-of-range or unchanged indexes are ignored. Otherwise the new row gets the hover
			// background and the old one returns to the divider background.
			if (Index < 0 || Index >= m_ArraySize)
				return;
			if (m_SelectIndex == Index)
				return;
			m_ViewList.get(Index).setBackgroundResource(R.drawable.list_hover1);
			if (m_SelectIndex >= 0)
				m_ViewList.get(m_SelectIndex).setBackgroundResource(
						R.drawable.list_divide);
			m_SelectIndex = Index;
		}

		public void setData(final ArrayList<SmartHomeItem> InfoList) {
			// An empty list zeroes the count and clears the selection.
			if (InfoList.size() == 0) {
				m_ArraySize = 0;
				m_SelectIndex = -1;
				notifyDataSetChanged();
				return;
			}
			// Cached rows are reused for positions already built, and new rows are inflated beyond
			// them. For example, with 3 cached and 5 items, rows 0 to 2 are retagged and rows 3
			// and 4 are inflated and appended.
			int j = InfoList.size();
			for (int i = 0; i < j; i++) {
				ViewHolder Holder;
				if (i < m_ViewList.size()) {
					View convertView = m_ViewList.get(i);
					Holder = (ViewHolder) convertView.getTag();
					// a reused row drops the highlight of an earlier selection
					convertView.setBackgroundResource(R.drawable.list_divide);
					// reused rows must point their buttons at the new item
					convertView.findViewById(R.id.Tv_Mshlvi_Open).setTag(
							InfoList.get(i));
					convertView.findViewById(R.id.Tv_Mshlvi_Close).setTag(
							InfoList.get(i));
				} else {
					Holder = new ViewHolder();
					View convertView = LayoutInflater.from(m_Ctx).inflate(
							R.layout.main2_smart_home_list_view_item, null);
					Holder.TvIndex = (TextView) convertView
							.findViewById(R.id.Tv_Mshlvi_Index);
					Holder.TvName = (TextView) convertView
							.findViewById(R.id.Tv_Mshlvi_Name);
					Holder.TvLocation = (TextView) convertView
							.findViewById(R.id.Tv_Mshlvi_Location);
					// The listener reads its item from the tapped view's tag, so a reused row only
					// needs a new tag. Close sends 0 and Open sends 1.
					OnClickListener tListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							SmartHomeItem Item = ((SmartHomeItem) v.getTag());
							switch (v.getId()) {
							case R.id.Tv_Mshlvi_Close:
								Alarm921UICtrl.SmartHomeOnClick(Item.Index, 0);
								m_MainAct.ToastShow("关闭");
								break;
							case R.id.Tv_Mshlvi_Open:
								Alarm921UICtrl.SmartHomeOnClick(Item.Index, 1);
								m_MainAct.ToastShow("打开");
								break;
							default:
								break;
							}
						}
					};
					View tView = convertView.
							findViewById(R.id.Tv_Mshlvi_Open);
					tView.setOnClickListener(tListener);
					tView.setTag(InfoList.get(i));
					tView = convertView
							.findViewById(R.id.Tv_Mshlvi_Close);
					tView.setOnClickListener(tListener);
					tView.setTag(InfoList.get(i));
					convertView.setTag(Holder);
					m_ViewList.add(convertView);
				}
				// The label and the number are joined with no separator, unlike the ":" used in
				// the delete hint.
				Holder.TvIndex.setText(m_szIndex + InfoList.get(i).Index);
				Holder.TvName.setText(InfoList.get(i).Name);
				Holder.TvLocation.setText(InfoList.get(i).Location);
			}
			// Selection is reset because row positions may now refer to different items.
			m_ArraySize = j;
			m_SelectIndex = -1;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and returns the cached row; every position below m_ArraySize has
			// one in m_ViewList.
			return m_ViewList.get(position);
		}

		public void Clear() {
			// Hides every row by zeroing the count, but keeps the cached views and the selection
			// index.
			m_ArraySize = 0;
			notifyDataSetChanged();
		}

		private final class ViewHolder {
			public TextView TvIndex;
			public TextView TvName;
			public TextView TvLocation;
		}

		private ArrayList<View> m_ViewList = new ArrayList<View>();
		private int m_ArraySize = 0;
		private int m_SelectIndex = -1;
	}

	/**
	 * These codes tell ActivityResult which SmartHomeSetActivity launch is returning.
	 */
	private static final int ACTIVITY_REQUESET_CODE_ADD = 1000;
	private static final int ACTIVITY_REQUESET_CODE_MODIFY = 1001;
}
