package com.zennemex.library.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.zendalin.core.eventmanager.EventManager.OnEventEndListener;
import com.zendalin.core.eventmanager.EventManager.OnEventProgressListener;

/**
 * Base activity that registers listeners with the singleton manager and removes them all in
 * onDestroy, so the manager never calls back into a destroyed activity. By default it shows
 * DisplayException messages on failure.
 */
public class BaseSelderixActivity extends Activity implements OnEventEndListener, OnEventProgressListener{

	protected EventManager eventManager;

	/**
	 * Maps each code to the listener to unregister. Only one listener is remembered per code.
	 */
	private  SparseArray<OnEventEndListener> codeToEventEndListener;


	private  SparseArray<OnEventProgressListener> codeToEventProgressListener;

	/**
	 * Méthode de création de l'activité
	 * 
	 * @param savedInstanceState  
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventManager = AndroidEventManager.getInstance();
	}

	/**
	 * Ajoute un OnEventEndListener sur AndroidEventManager et le mémorise
	 * pour le retirer dans onDestroy.
	 * 
	 * @param eventCode  
	 * @param onEventEndListener Implémentation de OnEventEndListener
	 * 
	 */
	// TODO à revoir pour laisser la possibilité de déclarer deux listener sur le même code
	public void addAndManageOnEventEndListener(int eventCode, OnEventEndListener onEventEndListener) {
		if(codeToEventEndListener == null) {
			codeToEventEndListener = new SparseArray<OnEventEndListener>();
		}
		codeToEventEndListener.append(eventCode, onEventEndListener);
		AndroidEventManager.getInstance().addEventEndListener(eventCode, onEventEndListener);
	}

	/**
	 * Ajoute un OnEventProgressListener sur AndroidEventManager et le mémorise
	 * pour le retirer dans onDestroy.
	 * 
	 * @param eventCode  
	 * @param onEventProgressListener Implémentation de OnEventProgressListener
	 * 
	 */
	// TODO à revoir pour laisser la possibilité de déclarer deux listener sur le même code
	public void addAndManageOnEventProgressListener(int eventCode, OnEventProgressListener onEventProgressListener) {
		if (codeToEventProgressListener == null) {
			codeToEventProgressListener = new SparseArray<OnEventProgressListener>();		
		}
		codeToEventProgressListener.append(eventCode, onEventProgressListener);
		AndroidEventManager.getInstance().addEventProgressListener(eventCode, onEventProgressListener);
	}

	/**
	 * Méthode appelée lorsque l'activité est sur le point d'être détruite.<br>
	 * Supprime les listeners.<br>
	 *  
	 */
	@Override
	protected void onDestroy() {
		if (codeToEventProgressListener != null)	{
			// On supprime des listeners EventProgress
			while (codeToEventProgressListener.size() > 0) {
				// The first key is taken on every pass because each entry is removed below. The
				// loop stops when the array is empty.
				int keyProgress = codeToEventProgressListener.keyAt(0);
				OnEventProgressListener progressListener = codeToEventProgressListener.get(keyProgress);
				// The listener is unregistered from the manager before its local mapping is
				// dropped.
				AndroidEventManager.getInstance().removeEventProgressListener(keyProgress, progressListener);
				codeToEventProgressListener.remove(keyProgress);	
			}
		}

		if (codeToEventEndListener != null)	{
		// On supprime des listeners EventEnd
			while (codeToEventEndListener.size() > 0) {
				int keyEnd = codeToEventEndListener.keyAt(0);
				OnEventEndListener endListener = codeToEventEndListener.get(keyEnd);
				AndroidEventManager.getInstance().removeEventEndListener(keyEnd,endListener);
				codeToEventEndListener.remove(keyEnd);		
			}
		}
		// Called last, after every listener is unregistered.
		super.onDestroy();
	}

	/**
	 * Méthode à redéfinir si l'on veut gérer le déroulement d'un évènement.
	 * 
	 * @param event
	 */
	public void onEventProgress(Event event, int progressValue) {
		// à implémenter dans les classes héritantes
	}

	/**
	 * Méthode à appeler à la fin du traitement d'un évènement.
	 * Elle permet de gérer les exceptions d'évènements
	 * 
	 * @param event
	 * 
	 */
	public void onEventRunEnd(Event event) {
		// Failures that are not a DisplayException are silent here. Subclasses that override this
		// should call super to keep the toast.
		if (!event.isSuccess()) {
			Exception e = event.getFailureException();
			if (e instanceof DisplayException) {
				// This runs on the main thread, as Toast needs, because the manager dispatches end
				// callbacks through a main-looper handler.
				Toast.makeText(this, ((DisplayException)e).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
