/*
 * Lazily created, process-wide holder for the trinket state list and the auto-start schedule.
 * Setters store the given lists by reference and getters return them as they are, so both stay
 * null until set.
 */
package ru.priridex.cesarconnect;

import java.util.ArrayList;

import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;

public class StatesInstance {
	// Сохраняем состояния бибикарок
	private ArrayList<TrinketState> states;
	private static StatesInstance mInstance = null;
	private ArrayList<AutoStartRecord> autoStartSchedule;
	
	protected StatesInstance() {

	}

	public static synchronized StatesInstance getInstance() {
		if (null == mInstance) {
			mInstance = new StatesInstance();
		}
		return mInstance;
	}

	public ArrayList<TrinketState> getStates() {
		return states;
	}

	// Получаем автозапуск по ид брелока
	public ArrayList<AutoStartRecord> getAutoStartSchedule(long trinketID) {
		// Always returns a new list, empty when no schedule is set or nothing matches. For
		// example, records for trinkets 1, 2 and 1 with trinketID 1 give two records.
		ArrayList<AutoStartRecord> currentAutoStart = new ArrayList<AutoStartRecord>();
		if (autoStartSchedule != null) {
			for (AutoStartRecord autoStartRecord : autoStartSchedule) {
				if (autoStartRecord.getTrinketId() == trinketID) {
					currentAutoStart.add(autoStartRecord);
				}
			}
		}
		return currentAutoStart;
	}

	public void setStates(ArrayList<TrinketState> states) {
		this.states = states;
	}


	public ArrayList<AutoStartRecord> getAutoStartSchedule() {
		return autoStartSchedule;
	}

	public void setAutoStartSchedule(ArrayList<AutoStartRecord> autoStartSchedule) {
		this.autoStartSchedule = autoStartSchedule;
	}

}
