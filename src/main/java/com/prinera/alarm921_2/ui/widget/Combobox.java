/*
 * Turns a button and a text view into a drop-down picker. The choices sit in a list shown inside a
 * dialog. The button opens and closes the dialog. Tapping a row closes it, copies that row's
 * string into the text view and then passes the click to the listener set from outside.
 */
package com.prinera.alarm921_2.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinera.alarm921_2.R;

import java.util.ArrayList;
import java.util.List;

public class Combobox
{
	private TextView m_EtInput;
	private View m_Btn;
	ListView m_ListView;
	/**
	 * This list is the adapter's backing list, given to it in the constructor, so it must be
	 * changed in place; otherwise the list view no longer sees the changes.
	 */
	List<String> m_List;
	ArrayAdapter<String> m_Adapter;
	private AlertDialog	m_Pop;
	private AdapterView.OnItemClickListener m_OnItemClickListener = null;
	
	public Combobox(Context ctx, View Btn, TextView Edit)
	{
		m_EtInput = Edit;
		m_Btn = Btn;
		final View PopView;
		PopView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.combobox_popwin, null);
		m_ListView = ((ListView) PopView.findViewById(R.id.Lv_Combobox));
		m_ListView.setBackgroundResource(R.drawable.background);
		m_ListView.setSelector(R.color.black);
		m_ListView.setCacheColorHint(ctx.getResources().getColor(R.color.transparent));
		m_List = new ArrayList<String>();

		m_Adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_expandable_list_item_1, m_List);
		m_ListView.setAdapter(m_Adapter);
		m_Pop = new  AlertDialog.Builder(ctx).setView(PopView).create();

		Btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same button both opens and closes the dialog, depending on whether it is
				// showing.
				if (m_Pop.isShowing())
					m_Pop.dismiss();
				else
				{
					System.out.println("show pop-----");
					m_Pop.show();
				}
			}	
		});
		
		
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The text is written before the outer listener runs, so that listener already
				// sees the chosen string through GetText.
				m_Pop.dismiss();
				m_EtInput.setText(m_List.get(position));

				if (m_OnItemClickListener != null)
					m_OnItemClickListener.onItemClick(parent, view, position, id);
			}	
		});
	}
	
	public void	setOnItemClickListener(AdapterView.OnItemClickListener Listener)
	{
		m_OnItemClickListener = Listener;
	}
	
	public void SetStringByIndex(int Index)
	{
		// A negative index clears the text, and an index at or past the list size leaves the text
		// unchanged.
		if (Index < 0)
		{
			m_EtInput.setText("");
		}
		else if (Index < m_List.size())
		{
			m_EtInput.setText(m_List.get(Index));
		}
	}
	
	public void SetDropDownStrings(ArrayList<String> Array)
	{
		m_List.clear();
		// The strings are copied into the existing list rather than the list being replaced,
		// because the adapter holds on to m_List.
		for (int i = 0; i < Array.size(); i++)
		{
			m_List.add(Array.get(i));
		}
		m_Adapter.notifyDataSetChanged();
	}

	public String GetText()
	{
		return m_EtInput.getText().toString();
	}
	
	public void SetEnable(boolean b)
	{
		m_Btn.setEnabled(b);
		// Disabling only stops the text view from taking focus, while the button is disabled
		// outright.
		m_EtInput.setFocusable(b);
	}
	
	public void SetEnable(boolean EditBool, boolean BtnBool)
	{
		m_Btn.setEnabled(BtnBool);
		m_EtInput.setFocusable(EditBool);
	}
	
	public void SetText(String t)
	{
		m_EtInput.setText(t);
	}
}
