/*
 * Feeds an expandable list of offices grouped by city: groups holds the city names, and children
 * holds each city's offices at the same index. Each office row is built from scratch with a bold
 * title, one text line per phone number and an address. Tapping the title, address or map marker
 * opens SimpleMapScreen for that office, and tapping a phone calls it through Utils. A selector
 * image marks the contact center saved in PreferencesService; when choosing is enabled, tapping
 * another selector moves the mark and saves the new office id.
 */
package ru.priridex.cesarconnect.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.activity.SimpleMapScreen;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * City names; a group's position is also the index of its office list in children.
	 */
	private ArrayList<String> groups;

	/**
	 * The selector image currently drawn as selected, so the next choice can reset it; it points
	 * at whichever matching row was bound last.
	 */
	private ImageView currentView;

	private Activity activity;
	private PreferencesService preferenceHelper;

	private ArrayList<ArrayList<OfficeItem>> children;
	private boolean allowChoose = true;
	private boolean hideSelector;

	/**
	 * Choosing an office is allowed by default. An "allowChoose" extra on the launching intent
	 * overrides this, and when it is false, or hideSelector is set, the selector is hidden on every
	 * row.
	 */
	public ExpandableListAdapter(Activity activity, ArrayList<String> groups, ArrayList<ArrayList<OfficeItem>> children) {
		this.activity = activity;
		this.groups = groups;
		this.children = children;
		Intent intent = activity.getIntent();
		if (intent.hasExtra("allowChoose")) {
			allowChoose = intent.getBooleanExtra("allowChoose", true);
		}
		this.preferenceHelper = DataProvider.getInstance().getPreferenceHelper(activity);
	}
	
	public ExpandableListAdapter(Activity activity, ArrayList<String> groups,
			ArrayList<ArrayList<OfficeItem>> children, boolean hideSelector) {
		// hideSelector is set after the shared constructor runs; the allowChoose extra is then
		// read again from the same intent.
		this(activity, groups, children);
		this.hideSelector = hideSelector;
		Intent intent = activity.getIntent();
		if (intent.hasExtra("allowChoose")) {
			allowChoose = intent.getBooleanExtra("allowChoose", true);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	public void addItem(OfficeItem office) {
		// A city not seen before becomes a new group at the end of groups.
		if (!groups.contains(office.getCity())) {
			groups.add(office.getCity());
		}
		int index = groups.indexOf(office.getCity());
		// A list is appended to children only when the city's index is past its end, which relies
		// on children staying in step with groups. Example: with groups [A] and children [[a1]],
		// an office in city B gives groups [A, B] and index 1; children size 1 < 2, so a new list
		// is appended and the office goes into it.
		if (children.size() < index + 1) {
			children.add(new ArrayList<OfficeItem>());
		}
		children.get(index).add(office);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final OfficeItem office = (OfficeItem) getChild(groupPosition, childPosition);

		// convertView is not reused: each call inflates a new row and builds its phone lines to
		// match this office's phone count.
		LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infalInflater.inflate(R.layout.office_child_layout, null);
		final ViewHolder holder = pupulateData((LinearLayout) view.findViewById(R.id.items_layout), Utils.getPhones(
				office.getPhone()).length);
		holder.selector = (ImageView) view.findViewById(R.id.checkbox);
		holder.marker = (ImageView) view.findViewById(R.id.map_marker);

		view.setTag(holder);
		if (office != null) {

			holder.title.setText(office.getTitle());
			holder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, SimpleMapScreen.class);
					intent.putExtra("id", office.getId());
					activity.startActivityForResult(intent, 1);
				}
			});

			// The phones are split with the same call used to size the holder, and the iterator
			// guard stops at the prepared TextViews, so each phone gets one line with its own call
			// listener.
			String phones[] = Utils.getPhones(office.getPhone());
			Iterator<TextView> iterator = holder.phones.iterator();
			for (final String phone : phones) {
				if (iterator.hasNext()) {
					TextView textView = iterator.next();
					textView.setText(phone);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Utils.call(activity, phone);
						}
					});
				}
			}

			holder.address.setText(office.getAddress());
			holder.address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, SimpleMapScreen.class);
					intent.putExtra("id", office.getId());
					activity.startActivityForResult(intent, 1);
				}
			});

			// The marker is shown only for a non-empty address; INVISIBLE keeps its space in the
			// layout.
			if (office.getAddress() != null && office.getAddress().length() > 0) {
				holder.marker.setVisibility(View.VISIBLE);
				holder.marker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, SimpleMapScreen.class);
						intent.putExtra("id", office.getId());
						activity.startActivityForResult(intent, 1);
					}
				});

			} else {
				holder.marker.setVisibility(View.INVISIBLE);
			}
			
			// The saved contact center id is compared with this office's id; the matching row is
			// drawn selected and remembered in currentView.
			if (preferenceHelper.getSelectedContactCenter() == office.getId()) {
				currentView = holder.selector;
				holder.selector.setImageResource(R.drawable.selected_office);
			} else {
				holder.selector.setImageResource(R.drawable.unselected_office);
			}

			// If choosing is not allowed, or hideSelector is set, the selector stays hidden and
			// gets no click listener.
			if (allowChoose && !hideSelector) {
				holder.selector.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The previous selection is reset first; then the tapped image becomes the
						// current one and the choice is saved at once.
						if (currentView != null) {
							currentView.setImageResource(R.drawable.unselected_office);
						}
						currentView = (ImageView) view;
						currentView.setImageResource(R.drawable.selected_office);
						preferenceHelper.setContactCenter(office.getId());
					}
				});
			} else {
				holder.selector.setVisibility(View.INVISIBLE);
			}
		}
		RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.LinearLayout01);
		setBackground(itemLayout, groupPosition, childPosition, isLastChild);
		return view;
	}

	/**
	 * Builds, inside itemLayout, the title, count phone lines and the address, in that order, all
	 * sharing one wrap-content LayoutParams. They are returned in a holder; the caller fills in
	 * the marker and selector.
	 */
	private ViewHolder pupulateData(LinearLayout itemLayout, int count) {
		ViewHolder holder = new ViewHolder();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView title = new TextView(activity);
		title.setTypeface(null, Typeface.BOLD);
		title.setPadding(20, 30, 0, 0);
		title.setTextColor(Color.parseColor("#ffffff"));
		title.setLayoutParams(params);
		itemLayout.addView(title);
		holder.title = title;

		holder.phones = new ArrayList<TextView>();
		for (int i = 0; i < count; i++) {
			TextView phone = new TextView(activity);
			phone.setTextColor(Color.parseColor("#ffcc00"));
			phone.setPadding(20, 10, 0, 0);
			phone.setTextSize(20);
			phone.setLayoutParams(params);
			itemLayout.addView(phone);
			holder.phones.add(phone);
		}

		TextView address = new TextView(activity);
		address.setTextColor(Color.parseColor("#ffffff"));
		address.setPadding(20, 0, 0, 30);
		address.setLayoutParams(params);
		holder.address = address;
		itemLayout.addView(address);
		return holder;
	}

	/**
	 * Picks the rounded background by place in the group. A group of one gets the single shape;
	 * otherwise the first child gets top, the last gets bottom and the rest get middle. Example:
	 * three children give top, middle, bottom.
	 */
	private void setBackground(RelativeLayout itemLayout, int groupPosition, int childPosition, boolean isLastChild) {
		if (getChildrenCount(groupPosition) == 1) {
			itemLayout.setBackgroundResource(R.drawable.background_view_rounded_single);
		} else if (childPosition == 0) {
			itemLayout.setBackgroundResource(R.drawable.background_view_rounded_top);
		} else if (!isLastChild) {
			itemLayout.setBackgroundResource(R.drawable.background_view_rounded_middle);
		} else {
			itemLayout.setBackgroundResource(R.drawable.background_view_rounded_bottom);
		}
		// The row itself takes no clicks; only its inner views do.
		itemLayout.setClickable(false);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String group = (String) getGroup(groupPosition);
		// Group rows are reused when convertView is given, so the text and indicator are set again
		// on every call.
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.office_group_layout, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.group);
		tv.setText(group);
		ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
		if (isExpanded) {
			indicator.setImageResource(R.drawable.group_opened_indicator);
		} else {
			indicator.setImageResource(R.drawable.group_closed_indicator);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; their inner views handle taps instead.
		return false;
	}

	/**
	 * Holds the views of one office row and is set as that row's tag.
	 */
	static class ViewHolder {

		TextView title;
		List<TextView> phones;
		TextView address;
		ImageView marker;
		ImageView selector;

	}

}
