/*
 * Runs a home-screen widget that shows one Pokemon per widget instance and refreshes it on a
 * timer. onUpdate gives each widget a one-minute repeating alarm that broadcasts
 * ACTION_APPWIDGET_UPDATE back to this receiver, and onReceive routes those alarms and image taps
 * to updateWidget. updateWidget reads that widget's settings from the "widget_preferences"
 * SharedPreferences under keys ending in the widget id, picks a stored or random Pokemon through
 * DatabaseManager, and pushes a fresh RemoteViews. A tap flips between showing a pokeball and
 * showing the Pokemon, may show a Toast, and passes the new state to Global.updatePreferences
 * before redrawing.
 */
package tormebex.widgetpokemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import tormebex.widgetpokemon.database.DatabaseManager;

public class ReceiverWidget extends AppWidgetProvider {
	/**
	 * Only one widget message is kept, so a new tap cancels the Toast still on screen instead of
	 * queuing another behind it.
	 */
	private static Toast widgetMessage;
	
    /** CONSTANTS **/
	
	private static String URI_SCHEME = "WidgetPokemon";
	private static String ACTION_POKEBALL = "pokeball";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appwidgetIds) {
		for (int i=0; i<appwidgetIds.length; i++) {
			int widgetId = appwidgetIds[i];
			
			// We need to create a dummy URI to be able to create several unique PendingIntents
			// The per-widget data URI keeps each widget's PendingIntent distinct, since intents
			// differing only in extras would match and share one PendingIntent.
			Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
			Intent widgetUpdate = new Intent(context, ReceiverWidget.class);
			widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			widgetUpdate.setData(data);
			
			// Request code 0 is shared by all widgets; the data URI alone keeps them apart, and
			// FLAG_UPDATE_CURRENT refreshes the widget-id extra on an existing match.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Get the AlarmManager service
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first clears any schedule already held by this same PendingIntent before
			// it is set again.
			am.cancel(pendingIntent);
			// ELAPSED_REALTIME fires first at once and then every 60000 ms (one minute), without
			// waking a sleeping device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60000, pendingIntent);
			
			updateWidget(context, appWidgetManager, widgetId);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Cancels the alarm that onUpdate set, built from the same action and data URI
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		for (int widgetId : appWidgetIds) {
			// No extra is added here because PendingIntent matching ignores extras; the same
			// component, action and data URI as in onUpdate are enough to find and cancel the
			// alarm.
			Intent widgetUpdate = new Intent(context, ReceiverWidget.class);
			widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId)));
			am.cancel(PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final Bundle extras = intent.getExtras();
			// A deleted broadcast carrying no single id yields INVALID_APPWIDGET_ID and cancels
			// nothing here.
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				int[] appWidgetIds = { appWidgetId };
				this.onDeleted(context, appWidgetIds);
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			// Alarm broadcasts carry a single EXTRA_APPWIDGET_ID. System update broadcasts carry
			// the EXTRA_APPWIDGET_IDS array instead, so they read as INVALID here and are left to
			// super.onReceive, which calls onUpdate.
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				updateWidget(context, mgr, widgetId);
			}
		}
		else if (action.equals(ACTION_POKEBALL)) {
			// We're gonna update a specific widget. To do this we obtain the ID using the extra data
			SharedPreferences shdPref = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
			// A missing extra falls back to id 0, which then selects the "_0" preference keys.
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			// Both flags default to true, so a widget with no saved state starts in the pokeball
			// and shows messages.
			boolean blnInPokeball = shdPref.getBoolean("in_pokeball_"+widgetId, true);
			boolean blnDisplayTrainer = shdPref.getBoolean("display_trainer_"+widgetId, true);			
			
			// Switch the pokeball state
			if (blnInPokeball)
				blnInPokeball = false;
			else
				blnInPokeball = true;
			
			// The message uses the already flipped state: if the widget is now in the pokeball,
			// the "outside" string is used, otherwise the "inside" one, each formatted with the
			// stored name ("" if none).
			if (blnDisplayTrainer) {
				String pokemonName = shdPref.getString("pk_name_"+widgetId, "");
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View lytWidgetMessage = inflater.inflate(R.layout.lyt_widget_message, null);
				
				if (widgetMessage != null) {
					widgetMessage.cancel();
					widgetMessage = null;
				}
				widgetMessage = new Toast(context);
				widgetMessage.setDuration(Toast.LENGTH_LONG);
				widgetMessage.setView(lytWidgetMessage);
				widgetMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				TextView lblMessage = (TextView)lytWidgetMessage.findViewById(R.id.lblMessage);
				
				if (blnInPokeball) {
					String textMessage = String.format(context.getResources().getString(R.string.widget_lbl_message_outside), pokemonName);
					lblMessage.setText(textMessage);
				}
				else {
					String textMessage = String.format(context.getResources().getString(R.string.widget_lbl_message_inside), pokemonName);
					lblMessage.setText(textMessage);
				}
				
				widgetMessage.show();
			}
			
			Bundle widgetPreferences = new Bundle();
			widgetPreferences.putInt("widget_id", widgetId);
			widgetPreferences.putBoolean("in_pokeball", blnInPokeball);
			// cancel_refresh is passed as true so the redraw below keeps the current Pokemon
			// rather than rolling a random one.
			widgetPreferences.putBoolean("cancel_refresh", true);
			Global.updatePreferences(context, widgetPreferences);
			
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			updateWidget(context, mgr, widgetId);
		}
		
		// For the pokeball action the base provider finds no standard widget action and does
		// nothing; for system broadcasts it dispatches to onUpdate, onDeleted and the other
		// callbacks.
		super.onReceive(context, intent);
	}
	
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		SharedPreferences shdPref = context.getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
		DatabaseManager dbm = new DatabaseManager(context);
		
		// A new RemoteViews replaces the whole widget view, so every branch below sets each view's
		// text and visibility explicitly rather than relying on an earlier state.
		RemoteViews widgetViews = new RemoteViews(context.getPackageName(), R.layout.lyt_widget_pokemon);
		
		// Load all Widget's preferences
		boolean blnInPokeball = shdPref.getBoolean("in_pokeball_"+widgetId, true);
		boolean blnDisplayName = shdPref.getBoolean("display_name_"+widgetId, true);
		boolean blnDisplayType = shdPref.getBoolean("display_type_"+widgetId, true);
		boolean blnRandom = shdPref.getBoolean("random_"+widgetId, true);
		// -1 marks that no Pokemon has been stored yet for this widget.
		int pokemonNumber = shdPref.getInt("pk_number_"+widgetId, -1);
		boolean blnCancelRefresh = shdPref.getBoolean("cancel_refresh_"+widgetId, false);
		Pokemon targetPokemon = null;
		
		// If it's a random widget, get a random target pokemon
		if ((blnCancelRefresh == true && pokemonNumber != -1) || (blnRandom == false && pokemonNumber != -1)) {
			// Keep the Pokemon selected by the user
		}
		else {
			// Get a new random pokemon to display
			Random random = new Random();
			// nextInt(721) gives 0 to 720, so the number lies between 1 and 721.
			pokemonNumber = random.nextInt(721)+1;
		}
		
		try {
			targetPokemon = dbm.queryPokemon(pokemonNumber);
		}
		catch (Exception ex) {}
		
		// If the lookup threw or found nothing, no update is pushed and the widget keeps its
		// previous view.
		if (targetPokemon != null) {
			if (blnRandom) {
				Bundle widgetPreferences = new Bundle();
				widgetPreferences.putInt("widget_id", widgetId);
				widgetPreferences.putInt("pk_number", targetPokemon.getId());
				widgetPreferences.putString("pk_name", targetPokemon.getName());
				// For random widgets this records the drawn Pokemon's id and name, used later by
				// the tap message, and passes cancel_refresh as false so the next alarm draws
				// again.
				widgetPreferences.putBoolean("cancel_refresh", false);
				Global.updatePreferences(context, widgetPreferences);
			}
			
			Drawable imgPokemon = null;
			
			// Update the Pokemon image
			try {
				InputStream imgStream;
				if (blnInPokeball) {
					imgStream = context.getAssets().open("pokemons/pokeball.png");
				}
				else {
					// Pokemon images are assets named by getNumber(), while the pokeball is one
					// shared asset.
					imgStream = context.getAssets().open("pokemons/pk_"+targetPokemon.getNumber()+".png");
				}
				imgPokemon = Drawable.createFromStream(imgStream, null);
				imgStream.close();
			}
			catch(IOException ex) {}
			
			if (false)
				widgetViews.setImageViewBitmap(R.id.imgPokemon, highlightImage(((BitmapDrawable)imgPokemon).getBitmap()));
			else
				widgetViews.setImageViewBitmap(R.id.imgPokemon, ((BitmapDrawable)imgPokemon).getBitmap());
			
			if (blnInPokeball) {
				// If the pokeball is visible, hide all information
				widgetViews.setViewVisibility(R.id.lytInfo, View.GONE);
			}
			else {
				// Display the information if it's not in the pokeball!
				widgetViews.setViewVisibility(R.id.lytInfo, View.VISIBLE);
				
				if (blnDisplayName) {
					widgetViews.setTextViewText(R.id.lblName, targetPokemon.getName());
					widgetViews.setViewVisibility(R.id.lblName, View.VISIBLE);
				}
				else {
					// If not, hide the information
					widgetViews.setTextViewText(R.id.lblName, "");
					widgetViews.setViewVisibility(R.id.lblName, View.GONE);
				}
				
				if (blnDisplayType) {
					widgetViews.setViewVisibility(R.id.lytTypes, View.VISIBLE);
					int idBackground = 0;
					
					// The first type fills lblType1 and a second fills lblType2; any further types
					// are not shown.
					if (targetPokemon.getTypes().size() > 0) {
						idBackground = getTypeBackground(targetPokemon.getTypes().get(0).getId());
						widgetViews.setTextViewText(R.id.lblType1, targetPokemon.getTypes().get(0).getName());
						widgetViews.setInt(R.id.lblType1, "setBackgroundResource", idBackground);
						widgetViews.setViewVisibility(R.id.lblType1, View.VISIBLE);
						
						if (targetPokemon.getTypes().size() > 1) {
							idBackground = getTypeBackground(targetPokemon.getTypes().get(1).getId());
							widgetViews.setTextViewText(R.id.lblType2, targetPokemon.getTypes().get(1).getName());
							widgetViews.setInt(R.id.lblType2, "setBackgroundResource", idBackground);
							widgetViews.setViewVisibility(R.id.lblType2, View.VISIBLE);
						}
						else {
							// If there's only the primary type, hides secondary
							widgetViews.setTextViewText(R.id.lblType2, "");
							widgetViews.setViewVisibility(R.id.lblType2, View.GONE);
						}
					}
					else {
						// If none of the types exists in the database, hide them
						widgetViews.setTextViewText(R.id.lblType1, "");
						widgetViews.setViewVisibility(R.id.lblType1, View.GONE);
						
						widgetViews.setTextViewText(R.id.lblType2, "");
						widgetViews.setViewVisibility(R.id.lblType2, View.GONE);
					}
				}
				else {
					widgetViews.setViewVisibility(R.id.lytTypes, View.GONE);
				}
			}
			
			// Register an onClickListener for clicking the Pokemon image
			// We need to create a dummy URI to be able to create several unique PendingIntents
			Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
			Intent intent = new Intent(context, ReceiverWidget.class);
			intent.setAction(ACTION_POKEBALL);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.setData(data);
			// Flags 0 and request code 0 are shared by every widget, so the per-widget data URI is
			// what gives each widget its own click intent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			widgetViews.setOnClickPendingIntent(R.id.imgPokemon, pendingIntent);
			
			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(widgetId, widgetViews);
		}
	}

	/**
	 * Draws a white glow around the image's opaque pixels. The output is 20 pixels wider and
	 * taller than the source, so a 96x96 image gives 116x116; the source is drawn at the top-left
	 * corner over the glow.
	 */
	public static Bitmap highlightImage(Bitmap src) {
	    // create new bitmap, which will be painted and becomes result image
	    Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 20, src.getHeight() + 20, Bitmap.Config.ARGB_8888);
	    // setup canvas for painting
	    Canvas canvas = new Canvas(bmOut);
	    
	    // CLEAR mode makes every pixel fully transparent, whatever the color passed.
	    canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

	    // create a blur paint for capturing alpha
	    Paint ptBlur = new Paint();
	    // The blur radius of 15 spreads the extracted alpha outward to form the glow.
	    ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
	    int[] offsetXY = new int[2];
	    // capture alpha into a bitmap
	    Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
	    // create a color paint
	    Paint ptAlphaColor = new Paint();
	    ptAlphaColor.setColor(0xFFFFFFFF);
	    // paint the alpha with color
	    canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
	    // free memory
	    bmAlpha.recycle();

	    // paint the image source
	    canvas.drawBitmap(src, 0, 0, null);

	    // return out final image
	    return bmOut;
	}
	
	/**
	 * Maps a database type id to its background drawable; id 7 and any id outside 1 to 18 fall
	 * through to bg_normal.
	 */
	private static int getTypeBackground(int idType) {
		int idBackground = R.drawable.bg_normal;
		
		switch(idType) {
		case 1:
			idBackground = R.drawable.bg_grass;
			break;
		case 2:
			idBackground = R.drawable.bg_poison;
			break;
		case 3:
			idBackground = R.drawable.bg_fire;
			break;
		case 4:
			idBackground = R.drawable.bg_water;
			break;
		case 5:
			idBackground = R.drawable.bg_fliying;
			break;
		case 6:
			idBackground = R.drawable.bg_bug;
			break;
		case 8:
			idBackground = R.drawable.bg_electric;
			break;
		case 9:
			idBackground = R.drawable.bg_ground;
			break;
		case 10:
			idBackground = R.drawable.bg_fairy;
			break;
		case 11:
			idBackground = R.drawable.bg_fighting;
			break;
		case 12:
			idBackground = R.drawable.bg_psychic;
			break;
		case 13:
			idBackground = R.drawable.bg_rock;
			break;
		case 14:
			idBackground = R.drawable.bg_steel;
			break;
		case 15:
			idBackground = R.drawable.bg_ice;
			break;
		case 16:
			idBackground = R.drawable.bg_ghost;
			break;
		case 17:
			idBackground = R.drawable.bg_dragon;
			break;
		case 18:
			idBackground = R.drawable.bg_dark;
			break;
		}
		
		return idBackground;
	}
}
