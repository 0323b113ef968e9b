/*
 * Shows one car's position on a Google map and keeps it current. init checks Play Services, starts
 * a 60-second timer chain of data requests to TrinketStateService, registers three broadcast
 * receivers and configures the map. It may also ask for a fresh position. Each receiver stores the
 * car's newest TrinketState in currentState, and the first two also write it into the shared
 * StatesInstance list. Each then redraws through showMapOverlays on the UI thread, which places
 * the marker, fills the text views, pulses the car outline and fits the camera. init must run
 * first because it sets carID, mMap and preferenceHelper; onDestroy cancels the timer and
 * unregisters the receivers.
 */
package ru.priridex.cesarconnect.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.fragment.custom.ITouchableDestination;
import ru.priridex.cesarconnect.fragment.custom.SupportMapFragmentWithTouchDetect;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.GpsCalculator;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.LocationScreen;
import ru.priridex.cesarconnect.view.activity.StatusScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

public class LocationScreenController extends BaseMapController implements ITouchableDestination {

	/**
	 * Delay in milliseconds (60,000) between data-update requests, used for the first request in
	 * init and for every rescheduled one.
	 */
	private static final long locationUpdateDelay = 60 * 1000;
	/**
	 * The state being displayed. getCurrentState fills it only while it is null, so the receivers
	 * overwrite it directly to show newer data.
	 */
	private TrinketState currentState;
	private GoogleMap mMap;
	private IntentFilter statesAllFilter;
	private IntentFilter statusMessageFilter;
	private IntentFilter locationUpdateFilter;
	private PreferencesService preferenceHelper;

	/**
	 * Set through setViewIsTouched by the touch-detecting map fragment; while true, no pulse
	 * animation is started.
	 */
	private boolean isMapTouched = false;

	/**
	 * Created once by showMapOverlays, then only moved and given a new icon on later redraws.
	 */
	Marker carMarker = null;

	/**
	 * Created lazily in init; sendUpdateIntent schedules its own next run on it, so the requests
	 * repeat until onDestroy cancels it.
	 */
	private Timer locationUpdateTimer;
	/**
	 * When false, init skips the position command even if the last update is older than three
	 * minutes.
	 */
	private boolean updateLocation = true;

	private LocationScreen activity;

	/**
	 * Read from the "id" extra in init, or -1 if that extra is absent. Until then it is 0, so
	 * earlier broadcasts match only a car whose id is 0.
	 */
	private long carID = 0;

	/**
	 * The one pulsing overlay currently in the animation container; addAnimationToMap removes it
	 * before adding a replacement.
	 */
	private ImageView viewAnimation = null;
	private String tag = LocationScreenController.class.getSimpleName();

	public LocationScreenController(LocationScreen activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Last known phone location, kept so showMapOverlays can fall back to it when the map has no
	 * my-location fix.
	 */
	private Location location;

	/**
	 * Handles the ":view.SHOW_STATUS_VIEW" action and reacts only when the "TRINKET_ITEM" extra is
	 * this car. The status broadcast sent by init carries no such extra, so this receiver ignores
	 * it.
	 */
	private BroadcastReceiver statusMessageReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TrinketState st = intent.getParcelableExtra("TRINKET_ITEM");
			if (st != null && st.getId() == carID) {
				currentState = st;

				if (currentState != null) {
					// Replaces the matching entry in the shared list so other screens read the
					// same newer state; the loop stops at the first id match.
					for (TrinketState ts : StatesInstance.getInstance()
							.getStates()) {
						if (currentState.getId() == ts.getId()) {
							StatesInstance
									.getInstance()
									.getStates()
									.set(StatesInstance.getInstance()
											.getStates().indexOf(ts),
											currentState);
							break;
						}
					}
				}
				// The redraw is posted to the UI thread because it changes the map and views.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMapOverlays(currentState.getId(), true);
					}
				});
			}
		}
	};

	/**
	 * Same handling as the status receiver, but for ":dataprovider.updateobject" with the state in
	 * the "TRINKET_STATE" extra.
	 */
	private BroadcastReceiver locationUpdateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			TrinketState st = intent
					.getParcelableExtra("TRINKET_STATE");
			if (st != null && st.getId() == carID) {
				currentState = st;

				if (currentState != null) {
					for (TrinketState ts : StatesInstance.getInstance()
							.getStates()) {
						if (currentState.getId() == ts.getId()) {
							StatesInstance
									.getInstance()
									.getStates()
									.set(StatesInstance.getInstance()
											.getStates().indexOf(ts),
											currentState);
							break;
						}
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMapOverlays(currentState.getId(), true);
					}
				});
			}
		}
	};

	/**
	 * Handles ":dataprovider.getobjects", which carries the full list of states. It takes the
	 * first entry with this car's id but does not write it back into StatesInstance.
	 */
	private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			List<TrinketState> states = intent
					.getParcelableArrayListExtra("TRINKETS_EXTRA");
			// A broadcast without the list extra is ignored.
			if (states == null)
				return;
			for (TrinketState s : states) {
				if (s.getId() == carID) {
					currentState = s;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMapOverlays(currentState.getId(), true);
						}
					});
					break;
				}
			}
		}
	};

	// Requests a data update for the car and schedules the next one
	private void sendUpdateIntent() {
		Intent downloadDataIntent = new Intent(activity,
				TrinketStateService.class);
		downloadDataIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
		downloadDataIntent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_DATA_UPDATE_TRINKET
						.toString());
		downloadDataIntent.putExtra("TRINKET_ID", carID);
		activity.startService(downloadDataIntent);

		// Each call schedules exactly one follow-up, so after init's first schedule a request goes
		// out about every 60 s. The task runs on the Timer's own thread.
		locationUpdateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendUpdateIntent();
			}
		}, locationUpdateDelay);
	}

	/**
	 * The title is shown on the grandparent activity, the host two levels up from this screen.
	 */
	public void initTitle() {
		TitleManager.showText(activity.getParent().getParent(),
				activity.getString(R.string.position));
	}

	/**
	 * Fills currentState only when it is still null, by id from the shared list. It leaves it null
	 * if no entry matches and never refreshes an existing state.
	 */
	private void getCurrentState(long currentID) {
		if (currentState == null) {
			List<TrinketState> states = StatesInstance.getInstance()
					.getStates();
			for (TrinketState ts : states) {
				if (ts.getId() == currentID) {
					currentState = ts;
					break;
				}
			}
		}
	}

	@Override
	public void init() {

		super.init();
		if (activity.isActive()) {
			// If Play Services is missing, only the error dialog (request code 10) is shown. No
			// timer, receivers or map setup happen, and later calls that use mMap or
			// preferenceHelper find them unset.
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(activity.getBaseContext());
			if (status != ConnectionResult.SUCCESS) {
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
						activity.getParent(), requestCode);
				dialog.show();

			} else {
				// Reuses the timer if init runs again, so only the new TimerTask is added.
				if (locationUpdateTimer == null)
					locationUpdateTimer = new Timer();

				locationUpdateTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						sendUpdateIntent();
					}
				}, locationUpdateDelay);

				String packageName = activity.getApplicationContext()
						.getPackageName();

				// Action names are prefixed with the app's package name; the status message sent
				// below uses the same prefix.
				statesAllFilter = new IntentFilter(packageName
						+ ":dataprovider.getobjects");
				statusMessageFilter = new IntentFilter(packageName
						+ ":view.SHOW_STATUS_VIEW");
				locationUpdateFilter = new IntentFilter(packageName
						+ ":dataprovider.updateobject");

				activity.registerReceiver(statusMessageReciever,
						statusMessageFilter);
				activity.registerReceiver(statesAllReciever, statesAllFilter);
				activity.registerReceiver(locationUpdateReciever,
						locationUpdateFilter);

				mMap = ((SupportMapFragment) activity
						.getSupportFragmentManager().findFragmentById(
								R.id.mapview_status)).getMap();
				// Each camera move re-places the pulse at the car's new screen point, unless the
				// user is touching the map.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition position) {
						if (!isMapTouched) {
							getCurrentState(carID);

							if (currentState != null) {
								addAnimationToMap(
										R.drawable.car_contur_animated,
										new LatLng(currentState.getLatitude(),
												currentState.getLongitude()));
							}
						}
					}
				});

				// The same fragment is cast to the touch-detecting subclass so it reports touches
				// to setViewIsTouched.
				SupportMapFragmentWithTouchDetect fragment = (SupportMapFragmentWithTouchDetect) activity
						.getSupportFragmentManager().findFragmentById(
								R.id.mapview_status);
				fragment.setTouchDestination(this);

				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						marker.hideInfoWindow();
					}
				});

				long ID = activity.getIntent().getLongExtra("id", -1);
				carID = ID;
				if (carID != -1) {
					preferenceHelper = DataProvider.getInstance()
							.getPreferenceHelper(activity);
					long now = new Date().getTime();
					// A position command is sent when the last recorded update is over 180,000 ms
					// old. For example, 200,000 ms ago sends it, while 100,000 ms ago falls
					// through to the status branch.
					if (updateLocation
							&& (now - preferenceHelper
									.getLastLocationUpdate(ID) > 3 * 60 * 1000)) {
						Intent commandIntent = new Intent(activity,
								TrinketStateService.class);
						commandIntent.putExtra("INTENT_TYPE",
								"INTENT_TYPE_COMMAND");
						commandIntent.putExtra("TRINKET_ID",
								ID);
						commandIntent
								.putExtra(
										"TRINKET_CMD_TYPE",
										DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_POSITION
												.toString());
						activity.startService(commandIntent);
					} else {
						// Broadcasts a success status with no TRINKET_ITEM extra, so this
						// controller's own status receiver does not act on it.
						if (preferenceHelper.isRecentlyUpdated()) {
							Intent intent = new Intent(
									packageName
											+ ":view.SHOW_STATUS_VIEW");

							intent.putExtra(
									"STATUS_TEXT",
									activity.getString(R.string.cmd_position_updated_recently));
							intent.putExtra(
									"STATUS_FOR_COMMAND",
									TitleManager.TitleStatus.TitleStatusSuccesed.toString());
							intent.putExtra(
									"IS_STATUS_FOR_COMMAND",
									false);
							activity.getApplicationContext().sendBroadcast(
									intent);
						}
					}

					getCurrentState(ID);

					// Built-in zoom controls were disabled above, so this check takes the first
					// branch and wires the custom zoom buttons.
					if (!mMap.getUiSettings().isZoomControlsEnabled()) {
						activity.findViewById(R.id.zoom_in_btn)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										zoomIn();
									}
								});
						activity.findViewById(R.id.zoom_out_btn)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										zoomOut();
									}
								});
					} else {
						activity.findViewById(R.id.zoom_in_btn).setVisibility(
								View.GONE);
						activity.findViewById(R.id.zoom_out_btn)
								.setVisibility(View.GONE);
					}

					// getInfoWindow builds the whole window from currentState, so getInfoContents
					// returning null is not used. The name from preferences falls back to the
					// state's name when empty.
					mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public View getInfoWindow(Marker marker) {
							// Getting view from the layout file
							View v = activity.getLayoutInflater().inflate(
									R.layout.car_status_info_window, null);
							String trinketName = preferenceHelper
									.getTrinketName(carID);
							if (trinketName == null
									|| trinketName.length() == 0) {
								trinketName = currentState.getName();
							}
							TextView tv = (TextView) v.findViewById(R.id.carName);
							tv.setText(trinketName);

							tv = (TextView) v.findViewById(R.id.securityState);
							tv.setText(currentState.isSecurityEnabled() ? R.string.security_on_status
									: R.string.security_off_status);

							tv = (TextView) v.findViewById(R.id.serviceState);
							tv.setText(currentState
									.isServiceStateEnabled() ? R.string.service_on_status
									: R.string.service_off_status);

							tv = (TextView) v.findViewById(R.id.ignitionState);
							tv.setText(currentState
									.isIgnitionEnabled() ? R.string.ignition_on_status
									: R.string.ignition_off_status);

							tv = (TextView) v.findViewById(R.id.doorsState);
							tv.setText(currentState
									.isDoorsOpened() ? R.string.doors_opened_status
									: R.string.doors_closed_status);

							tv = (TextView) v.findViewById(R.id.speedState);
							String measurm = activity
									.getString(R.string.speed_measurement);
							tv.setText(currentState.getSpeed() + " " + measurm);

							tv = (TextView) v.findViewById(R.id.updated);
							SimpleDateFormat dateFromat = new SimpleDateFormat(
									"HH:mm dd.MM.yyyy");
							tv.setText(dateFromat.format(currentState
									.getUpdated()));

							tv = (TextView) v
									.findViewById(R.id.updatedCoordinates);
							Date updCoords = currentState
									.getUpdatedCoordinate();
							// The coordinate time is set only when present; otherwise the layout's
							// own text stays.
							if (updCoords != null) {
								SimpleDateFormat dateFromatCoordinates = new SimpleDateFormat(
										"HH:mm dd.MM.yyyy");
								tv.setText(dateFromatCoordinates
										.format(updCoords));
							}

							return v;
						}

						@Override
						public View getInfoContents(Marker marker) {
							return null;
						}
					});
					showMapOverlays(ID, true);
				}
			}
		}
	}

	/**
	 * Zooms in one level up to the map maximum, keeping the target, tilt and bearing; zoomOut
	 * mirrors this down to the minimum.
	 */
	private void zoomIn() {
		CameraPosition p = mMap.getCameraPosition();
		if (p.zoom < mMap.getMaxZoomLevel()) {
			CameraPosition newP = new CameraPosition(p.target, p.zoom + 1,
					p.tilt, p.bearing);
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newP));
		}
	}

	private void zoomOut() {
		CameraPosition p = mMap.getCameraPosition();
		if (p.zoom > mMap.getMinZoomLevel()) {
			CameraPosition newP = new CameraPosition(p.target, p.zoom - 1,
					p.tilt, p.bearing);
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newP));
		}
	}

	/**
	 * Redraws everything for carID. needZoom decides whether the camera is refitted, and the
	 * location listener passes false so phone movement does not jump the view.
	 */
	private void showMapOverlays(long id, final boolean needZoom) {
		if (activity.isActive()) {
			getCurrentState(carID);

			if (currentState != null) {

				String trinketName = preferenceHelper.getTrinketName(carID);
				if (trinketName == null || trinketName.length() == 0) {
					trinketName = currentState.getName();
				}

				// The marker icon depends on data age via getMarker, so it is refreshed on each
				// redraw along with the position.
				if (carMarker == null) {
					carMarker = mMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(currentState
													.getLatitude(),
													currentState.getLongitude()))
									.icon(BitmapDescriptorFactory
											.fromResource(getMarker(currentState
													.getUpdated()))));
					// The anchor puts the point near the icon's bottom, not its center, on the
					// car's coordinate.
					carMarker.setAnchor(0.4f, 0.9f);
				} else {
					carMarker.setPosition(new LatLng(currentState.getLatitude(),
							currentState.getLongitude()));
					carMarker.setIcon(BitmapDescriptorFactory
							.fromResource(getMarker(currentState.getUpdated())));
				}
				carMarker.setTitle(trinketName);
				// Errors while filling the text views are only logged, so the animation and camera
				// steps below still run.
				try {
					trinketName = preferenceHelper.getTrinketName(carID);
					if (trinketName == null || trinketName.length() == 0) {
						trinketName = currentState.getName();
					}
					((TextView) activity.findViewById(R.id.vehicle_name))
							.setText(trinketName);
					// The service-until date is shown only when service mode is on.
					if (currentState.isServiceStateEnabled()) {
						String date = Utils.getFormatedDate(
								"dd.MM.yyyy HH:mm:ss", currentState
										.getServiceStateUntil().getTime());
						((TextView) activity.findViewById(R.id.vehicle_status))
								.setText(activity
										.getString(R.string.service_until)
										+ " " + date);
					}

					showCoords();

				} catch (Exception e) {
					Log.e(tag, "showMapOverlays error: " + e.toString());
				}

				addAnimationToMap(R.drawable.car_contur_animated, new LatLng(
						currentState.getLatitude(), currentState.getLongitude()));

				// Phone location is taken from the map's my-location first, then the cached field,
				// then GpsCalculator, which also gets the listener for later fixes.
				Location location = mMap.getMyLocation();
				Location phoneLocation = null;
				if (location == null) {
					phoneLocation = this.location;
				} else {
					phoneLocation = location;
					this.location = location;
				}

				if (phoneLocation == null)
					phoneLocation = GpsCalculator.getLocation(activity,
							listener);

				// The bounds cover the car and, when known, the phone, with 100 px padding; with
				// no phone location they hold the car alone.
				if (needZoom) {
						LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
						builderOfBounds.include(new LatLng(currentState
								.getLatitude(), currentState.getLongitude()));
						if (phoneLocation != null)
							builderOfBounds.include(new LatLng(phoneLocation
									.getLatitude(), phoneLocation.getLongitude()));
						final LatLngBounds boundsF = builderOfBounds.build();
						// newLatLngBounds throws IllegalStateException before the map has a size,
						// so the whole method is posted to run again later with the same needZoom.
						try {
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
									boundsF, 100));
						} catch (IllegalStateException e) {
							// Map is not laid out yet, retry later
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showMapOverlays(carID, needZoom);
										}
									});
								}
							});
						}
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showCoords() {
		if (activity.isActive()) {
			getCurrentState(carID);
			String addr = currentState.getAddressFromGeocoding();
			if (addr != null && addr.length() > 0) {
				((TextView) activity.findViewById(R.id.vehicle_coords))
						.setText(addr);
			} else {
				((TextView) activity.findViewById(R.id.vehicle_coords))
						.setText(currentState.getLatitude() + " - "
								+ currentState.getLongitude());
			}
			SimpleDateFormat dateFromat = new SimpleDateFormat(
					"HH:mm dd.MM.yyyy");
			((TextView) activity.findViewById(R.id.updated)).setText(dateFromat
					.format(currentState.getUpdated()));
			if (currentState.getUpdatedCoordinate() != null)
				((TextView) activity.findViewById(R.id.updatedCoordinates))
						.setText(dateFromat.format(currentState
								.getUpdatedCoordinate()));

		}
	}

	public void update() {
		if (!activity.isActive()) {
		}
	}

	/**
	 * Red when the update is more than 86,400,000 ms old, otherwise green. For example, 25 hours
	 * ago gives red, and exactly 24 hours gives green.
	 */
	private int getMarker(Date updated) {
		int ret;
		long dayMilliseconds = 24 * 60 * 60 * 1000;
		long now = new Date().getTime();

		if (now - updated.getTime() > dayMilliseconds) {
			ret = R.drawable.car_point_red;
		} else {
			ret = R.drawable.car_point_green;
		}
		return ret;
	}

	/**
	 * The status button opens the status screen. The toggle switches normal to satellite, and any
	 * other map type goes back to normal.
	 */
	public void addHandlers() {
		activity.findViewById(R.id.status).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startStatusActivity();
					}
				});
		activity.findViewById(R.id.toggle_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						else
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				});
	}

	/**
	 * Started as a child of the TabGroupActivity parent, passing the car id and the current state.
	 */
	private void startStatusActivity() {
		if (activity.isActive()) {
			Intent intent = new Intent(activity, StatusScreen.class);
			intent.putExtra("id", carID);
			intent.putExtra("TRINKET_EXTRA", currentState);
			((TabGroupActivity) activity.getParent()).startChildActivity(
					"StatusScreen", intent);
		}
	}

	/**
	 * Sends a position command at most once per 120,000 ms and records the send time, so a tap 90
	 * s after the last one returns false. init's three-minute check does not record a time.
	 */
	public boolean sendCommand() {
		boolean sent = false;
		if (activity.isActive()) {
			long ID = carID;
			long now = new Date().getTime();
			if (now - preferenceHelper.getLastLocationUpdate(ID) > 2 * 60 * 1000) {
				Intent commandIntent = new Intent(activity,
						TrinketStateService.class);
				commandIntent.putExtra("INTENT_TYPE",
						"INTENT_TYPE_COMMAND");
				commandIntent.putExtra("TRINKET_ID", ID);
				commandIntent.putExtra(
						"TRINKET_CMD_TYPE",
						DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_POSITION
								.toString());
				activity.startService(commandIntent);

				preferenceHelper.saveLastLocationUpdate(ID, now);

				sent = true;
			}
		}
		return sent;
	}

	/**
	 * Each receiver field is nulled after unregistering so a second call skips it. An exception
	 * stops the remaining unregistrations inside the try.
	 */
	public void onDestroy() {
		if (locationUpdateTimer != null)
			locationUpdateTimer.cancel();
		try {
			if (statusMessageReciever != null) {
				activity.unregisterReceiver(statusMessageReciever);
				statusMessageReciever = null;
			}
			if (statesAllReciever != null) {
				activity.unregisterReceiver(statesAllReciever);
				statesAllReciever = null;
			}
			if (locationUpdateReciever != null) {
				activity.unregisterReceiver(locationUpdateReciever);
				locationUpdateReciever = null;
			}

		} catch (IllegalArgumentException e1) {
			Log.e("Not unregister receiver", e1.getStackTrace().toString());
		} catch (Exception e) {
			Log.e("Not unregister receiver", e.getStackTrace().toString());
		}
	}

	/**
	 * Removes the previous overlay and adds a new one only when the stored update time for this
	 * car, keyed by its id string, is within 300,000 ms. The 1×1 image is centered in its
	 * container, and the container is moved so its center sits on the car's screen point.
	 */
	@SuppressLint("NewApi")
	public void addAnimationToMap(int animationResourceId, LatLng geoPoint) {
		final RelativeLayout v = (RelativeLayout) activity
				.findViewById(R.id.car_animation_container);
		if (viewAnimation != null) {
			viewAnimation.clearAnimation();
			v.removeView(viewAnimation);
		}
		long now = new Date().getTime();
		PreferencesService prefHelper = DataProvider.getInstance()
				.getPreferenceHelper(activity);
		long lasTupdatedDate = prefHelper.getLastUpdateTime(Long
				.toString(currentState.getId()));
		if (now - lasTupdatedDate <= 5 * 60 * 1000) {

			final RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(
					1, 1);

			lparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			viewAnimation = new ImageView(activity);

			viewAnimation.setLayoutParams(lparam);

			viewAnimation.setImageResource(R.drawable.car_contur);
			viewAnimation.setVisibility(View.INVISIBLE);

			v.addView(viewAnimation);
			if (!isMapTouched) {
				if (viewAnimation != null) {
					Animation myFadeInAnimation = AnimationUtils
							.loadAnimation(activity, animationResourceId);

					Point p = mMap.getProjection()
							.toScreenLocation(geoPoint);

					// API 11 and above position the container with setX/setY; older versions use
					// margins in new layout params.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						v.setX(p.x - v.getWidth() / 2);
						v.setY(p.y - v.getHeight() / 2);
					} else {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = p.x - v.getWidth() / 2;
						params.topMargin = p.y - v.getHeight() / 2;
						v.setLayoutParams(params);
					}
					viewAnimation.startAnimation(myFadeInAnimation);
				}
			}
		}
	}

	/**
	 * Stores every fix, but redraws (without zoom) only on the first fix or a move over 1,000 m.
	 * For example, a 400 m move just updates the cached location.
	 */
	LocationListener listener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location loc) {

			if (activity.isActive() && loc != null) {
				Location oldLocation = location;
				location = loc;
				if (oldLocation == null || oldLocation.distanceTo(loc) > 1000) {
					showMapOverlays(carID, false);
				}
			}
		}
	};

	/**
	 * Touching removes the overlay at once; releasing redraws it at the current state's position
	 * if a state is known.
	 */
	@Override
	public void setViewIsTouched(boolean isTouched) {
		isMapTouched = isTouched;

		if (isTouched) {
			if (viewAnimation != null) {
				if (viewAnimation.getAnimation() != null)
					viewAnimation.clearAnimation();
				RelativeLayout v = (RelativeLayout) activity
						.findViewById(R.id.car_animation_container);
				v.removeView(viewAnimation);

				viewAnimation = null;
			}
		} else if (currentState != null) {
			addAnimationToMap(R.drawable.car_contur_animated, new LatLng(
					currentState.getLatitude(), currentState.getLongitude()));
		}
	}

	/**
	 * Compares dot-separated numbers. "1.10" vs "1.9" differ first at index 1, and 10 > 9 gives 1.
	 * "1.2" vs "1.2.3" share a prefix, so the shorter one is smaller and the result is -1.
	 */
	private int compareVersionString(String ver1, String ver2) {

		String[] vals1 = ver1.split("\\.");
		String[] vals2 = ver2.split("\\.");
		int i = 0;
		// set index to first non-equal ordinal or length of shortest version
		// string
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
			i++;
		}
		// compare first non-equal ordinal number
		if (i < vals1.length && i < vals2.length) {
			int diff = Integer.valueOf(vals1[i]).compareTo(
					Integer.valueOf(vals2[i]));
			return Integer.signum(diff);
		} else {
			// the strings are equal or one string is a substring of the other
			// e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
			return Integer.signum(vals1.length - vals2.length);
		}
	}

	/**
	 * Only affects the stale-position check in init, so it must be called before init.
	 */
	public void setUpdateLocation(boolean updateLocation) {
		this.updateLocation = updateLocation;
	}

}
