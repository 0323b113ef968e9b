/*
 * Lets the user type a comment and send it as feedback. populateList adds one non-clickable row
 * holding a text field to the activity's table. It also turns the shared apply button, found two
 * activity levels up in the title bar, into the send action. Pressing it passes the text to
 * TrinketStateService as a feedback command and closes the screen. initTitle shows and relabels
 * that button, and hideTitle hides it again.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import br.com.dina.ui.model.ViewItem;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.FeedbackScreen;

public class FeedbackScreenController  {

	private FeedbackScreen activity;
	
	public FeedbackScreenController(FeedbackScreen activity){
		this.activity = activity;
	}
	/**
	 * Assigned in populateList; the send handler installed there reads its text at click time, not
	 * when the row is built.
	 */
	private EditText commentEdit;
	
	public void initTitle(){
		TitleManager.showText(activity.getParent().getParent(), R.string.comment);
    	activity.getParent().getParent().findViewById(R.id.apply).setVisibility(View.VISIBLE);
    	((Button)activity.getParent().getParent().findViewById(R.id.apply)).setText(R.string.send);
	}
	
	public void hideTitle(){
		activity.getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);
	}
	
	public void populateList() {
		if (activity.isActive()) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout) inflater.inflate(
					R.layout.fsc_list_item, null);
			
				ViewItem item = new ViewItem(view);
				item.setClickable(false);
				activity.getUITableView().addViewItem(item);

				commentEdit = (EditText)view.findViewById(R.id.fcs_comment_edit);
				// The apply button belongs to the grandparent's title bar, so this replaces
				// whatever listener another screen left on it.
				activity.getParent().getParent().findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,TrinketStateService.class);
						intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
						intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString());
						intent.putExtra("feedback", commentEdit.getText().toString());
						activity.startService(intent);
						// The screen closes right after handing the command to the service and
						// does not wait for any reply.
						activity.finish();
					}
				});
			}
		}
}
