/*
 * Pager adapter that shows one car key page per TrinketState, each drawn by an ImageMapView2 using
 * the skin saved for that trinket. Live pages are kept in views by position from instantiateItem
 * until destroyItem, so status updates and skin changes reach only pages that currently exist. The
 * commands of every state are sorted by button number when the adapter is built and again after
 * each status update.
 */
package ru.priridex.cesarconnect.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateListParser;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.view.custom.ImageMapView2;

public class KeysAdapter2 extends PagerAdapter {

	private String tag = "KeysAdapter";

	private List<TrinketState> states;
	private Activity activity;
	/**
	 * Views of the pages currently instantiated, keyed by pager position.
	 */
	private SparseArray<ImageMapView2> views = new SparseArray<ImageMapView2>();

	private TrinketTemplateListParser listOfTemplatesParser;

	public KeysAdapter2(Activity activity, List<TrinketState> list) {
		if (list != null) {
			Log.v(tag, "KeysAdapter List " + list.size() + " " + list.toString());
		} else {
			Log.v(tag, "KeysAdapter List empty");
		}
		this.activity = activity;
		this.listOfTemplatesParser = new TrinketTemplateListParser(activity);
		this.states = list;
		sortCommands();

	}

	@Override
	public int getCount() {
		return states != null ? states.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.v(tag, "update instantiateItem : " + position);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.car_key_item, null, true);

		ImageMapView2 carKey = (ImageMapView2) layout.findViewById(R.id.car_key);
		views.put(position, carKey);
		// The page is added to the container only when a state exists for that position. The
		// inflated layout is returned either way, and isViewFromObject matches it by identity.
		if (states.size() > position) {
			TrinketState currentState = states.get(position);

			String trinketTemplateName = DataProvider.getInstance().getPreferenceHelper(activity)
					.getTrinketSkin(currentState.getId());

			// default skin when none was chosen for this trinket
			if (trinketTemplateName == null || trinketTemplateName.length() == 0) {
				trinketTemplateName = "car1";
			}
			// The template is looked up by skin name in the parser's map.
			carKey.loadResources(listOfTemplatesParser.getTemplatesByName().get(trinketTemplateName));
			carKey.generateButtonsByTrinketState(currentState);
			container.addView(layout);
		}


		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		Log.v(tag, "update destroy item: " + position + " : " + this.toString());
		views.remove(position);
		container.removeView((View) view);
		ImageMapView2 carKey = (ImageMapView2) ((View) view).findViewById(R.id.car_key);

		// The view's timer is stopped when its page leaves the pager.
		carKey.stopTimer();
		System.gc();
	}

	public void updateStateOfTrinket(TrinketState state) {
		if (states != null) {
		}
	}

	public void updateStateByStatusIntent(Intent statusIntent) {
		TrinketState newState = statusIntent.getParcelableExtra("TRINKET_ITEM");

		if (newState != null && states != null) {
			for (int i = 0; i < states.size(); i++) {
				TrinketState oldState = states.get(i);
				if (oldState.getId() == newState.getId()) {
					// Inserting the new state at i shifts the old one to i+1 before it is removed,
					// so the new state keeps the old position.
					states.add(i, newState);
					states.remove(oldState);
					break;
				}
			}
		}
		
		sortCommands();

		// The target id comes from the new state. If the intent carries no state, it comes from
		// the TRINKET_ID extra, or -1 when that is absent.
		long trinketID = newState != null ? newState.getId() : statusIntent.getLongExtra("TRINKET_ID", -1L);

		for (int i = 0; i < getCount(); i++) {
			ImageMapView2 mapView = views.get(i);
			// Every live page showing that trinket id gets the intent and the new state, which may
			// be null.
			if (mapView != null && mapView.getState().getId() == trinketID) {
				mapView.updateStateByStatusIntent(statusIntent, newState);
			}
		}
	}

	public void reloadTrinket(int position, String skin) {
		ImageMapView2 mapView = views.get(position);
		TrinketState currentState = states.get(position);
		String trinketTemplateName = DataProvider.getInstance().getPreferenceHelper(activity)
				.getTrinketSkin(currentState.getId());
		// Nothing happens when the requested skin is already the saved one. Otherwise the skin is
		// saved, and the page is redrawn only if it is currently live.
		if (trinketTemplateName == null || !trinketTemplateName.equals(skin)) {
			DataProvider.getInstance().getPreferenceHelper(activity).setTrinketSkin(currentState.getId(), skin);
			if (mapView != null) {
				mapView.loadResources(listOfTemplatesParser.getTemplatesByName().get(skin));
				mapView.generateButtonsByTrinketState(currentState);
			}
		}

	}
	private void sortCommands(){
		if (states != null && !states.isEmpty()) {
			for (TrinketState state : states) {
				// Commands are copied into a new list, sorted ascending by button number and set
				// back on the state.
				List<TrinketStateCommand> cmds = new ArrayList<TrinketStateCommand>(state.getCommands());
				Collections.sort(cmds, new Comparator<TrinketStateCommand>() {

					@Override
					public int compare(TrinketStateCommand cmd1, TrinketStateCommand cmd2) {
						return cmd1.getButtonNumber() - cmd2.getButtonNumber();
					}
				});
				state.setCommands(cmds);
			}
		}
		
	}
}
