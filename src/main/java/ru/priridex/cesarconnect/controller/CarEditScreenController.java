/*
 * Builds the rename row for one car. init reads the "id" extra, picks the matching TrinketState
 * from the shared StatesInstance list and gets the preference service. populateList calls init
 * itself, inflates a row with the car's mark and name, and offers the stored custom name or the
 * state name as a hint. Pressing Enter hides the keyboard. Save stores a non-empty new name under
 * the trinket id and closes the activity.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.CarEditScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

public class CarEditScreenController {
	private List<TrinketState> statesList;
	private PreferencesService preferenceService;
	private CarEditScreen activity;
	private TrinketState currentState;
	private long trinketID;

	public CarEditScreenController(CarEditScreen activity) {
	    // The list reference is taken once, when the controller is constructed. It is null if
	    // StatesInstance never had states set.
	    statesList = StatesInstance.getInstance().getStates();
        this.trinketID = -1;
	    this.activity = activity;
	}
	
	public void initTitle() {
		// The title goes to the activity two levels up, so this screen has to be nested inside two
		// parent activities.
		TitleManager.showText(activity.getParent().getParent(), R.string.my_cars);
	}

	public void init() {
	    if (activity.isActive()) {
            long id = activity.getIntent().getLongExtra("id", -1);
            trinketID = id;
            // With no "id" extra, trinketID stays -1 and currentState is not assigned.
            if (id != -1) {
                // Every state is checked, so if two states share the id, the last one wins.
                for (TrinketState state : statesList) {
                    if (state.getId() == id) {
                        currentState = state;
                    }
                }
            }
            preferenceService = DataProvider.getInstance().getPreferenceHelper(activity);
        }
	}

	public void populateList() {
		if (activity.isActive()) {
			init();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String hint;
			// The stored name is used when it is non-null and non-empty. Otherwise the hint falls
			// back to currentState's name, which needs init to have found a state for the id.
			if ((hint = preferenceService.getTrinketName(trinketID)) == null || hint.length() == 0)
			    hint = currentState.getName();
			View view;

			view = (RelativeLayout) inflater.inflate(R.layout.ces_list_item, null);
			((TextView) view.findViewById(R.id.ces_car_name_text)).setText(currentState.getMark() + ", " + currentState.getName());
			((EditText) view.findViewById(R.id.ces_new_name_edit)).setHint(hint);
			((EditText) view.findViewById(R.id.ces_new_name_edit)).setSingleLine(true);
			
			//Обработчик для убирания клавы при нажатии на энтер, а не охранении инфы для лучшего UX
			view.findViewById(R.id.ces_new_name_edit).setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                      InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
                      //Убираем клавиатуру
                      MainTabScreen2 parent = (MainTabScreen2)activity.getParent().getParent();
                      imm.hideSoftInputFromWindow(parent.getTabHost().getApplicationWindowToken(), 0); 
                      // The Enter key-down is consumed here. Any other key returns false and gets
                      // normal handling.
                      return true;
                    }
                    return false;
                }
            });
			
			view.findViewById(R.id.ces_save).setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    String newName = getNewName();
                    // Empty input leaves the screen open and saves nothing. Text made only of
                    // spaces is not empty, so it is saved.
                    if (newName.length() == 0)
                        return;
                    preferenceService.setTrinketName(trinketID, newName);
                    activity.finish();
                }
            });
			
			ViewItem vi = new ViewItem(view);
			// The row itself takes no clicks, so only its edit field and save button react.
			vi.setClickable(false);

			activity.getUITableView().addViewItem(vi);
		}
	}
	
	public String getNewName() {
	    // Reads the field through the activity on each call, so the inflated row must already be
	    // in the activity's view tree.
	    return ((EditText)activity.findViewById(R.id.ces_new_name_edit)).getText().toString();
	}
}
