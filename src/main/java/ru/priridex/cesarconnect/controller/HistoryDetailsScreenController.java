/*
 * Shows the fields of one history entry as a list of non-clickable rows. init picks the entry,
 * starting from the parcel passed in the intent. When a real id is given and the shared history
 * cache from MainTabScreenController exists, it swaps in the cached entry with that id.
 * populateList reruns init on every call, then builds one row per field and makes the position row
 * open a map at the entry's coordinates.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.Collection;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.HistoryDetailsScreen;

public class HistoryDetailsScreenController {
	
	private HistoryDetailsScreen activity;
	private HistoryItem item;
	
	public HistoryDetailsScreenController(HistoryDetailsScreen activity){
		this.activity = activity;
	}
	
	public void initTitle(){
		TitleManager.showText(activity.getParent().getParent(), activity.getString(R.string.details));
    }
	
    public void init(){
    	long id = activity.getIntent().getLongExtra("id", -1);
    	item = activity.getIntent().getParcelableExtra("HISTORY_ITEM_EXTRA");
    	// -1 is the default when no id extra was sent, and then the parcelled item is kept. If the
    	// cache is null or holds no matching id, the parcel also stays.
    	if(id!=-1){
	    	List<HistoryItem> history = MainTabScreenController.getHistory();
	    	if(history==null)return;
	    	for(HistoryItem hi:history){
	    		if(hi.getId()==id){
	    			item=hi;
	    			break;
	    		}
	    	}
    	}
    }

	public void populateList() {
		if (activity.isActive()) {
			init();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Nothing is added when neither the intent nor the cache supplied an entry.
			if(item==null)return;
			Collection<DetailedHistoryItem> fields = item.getFields(activity);
			for (DetailedHistoryItem detailedItem : fields) {
				RelativeLayout view;
				// A field with an empty name gets the layout without a name label, so only its
				// status is shown.
				if (detailedItem.getName().equals("")) {
					view = (RelativeLayout) inflater.inflate(
							R.layout.hd_list_simple, null);
				} else {
					view = (RelativeLayout) inflater.inflate(
							R.layout.hd_list_item, null);
					((TextView) view.findViewById(R.id.name)).setText(detailedItem.getName());
				}
				((TextView) view.findViewById(R.id.status)).setText(detailedItem.getStatus());

				ViewItem viewItem = new ViewItem(view);
				viewItem.setClickable(false);
				activity.getUITableView().addViewItem(viewItem);

				// The position row is recognised by comparing its name to the localized position
				// string. Its click builds a maps query of the form q=latitude,longitude, for
				// example q=55.75,37.62.
				if (detailedItem.getName().equals(activity.getString(R.string.position))) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					                  Uri.parse("http://maps.google.com/maps?q="+item.getLatitude()+","+item.getLongitude()+"&ui=maps"));
							activity.startActivity(intent);
						} 
					});
				}
			}
		}

	}
	
}
