package com.zennemex.library.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.zendalin.core.eventmanager.EventManager.OnEventEndListener;
import com.zendalin.core.eventmanager.EventManager.OnEventProgressListener;

/**
 * Same listener bookkeeping as BaseSelderixActivity, for services. It has no default failure
 * handling.
 */
public class BaseSelderixService extends Service implements OnEventEndListener, OnEventProgressListener {

	protected EventManager eventManager;

	private  SparseArray<OnEventEndListener> codeToEventEndListener;

	private  SparseArray<OnEventProgressListener> codeToEventProgressListener;


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is the same process-wide instance that activities use.
		eventManager = AndroidEventManager.getInstance();
	}


	public void addAndManageOnEventProgressListener(int eventCode, OnEventProgressListener onEventProgressListener) {
		if (codeToEventProgressListener == null) {
			codeToEventProgressListener = new SparseArray<OnEventProgressListener>();		
		}
		// Only one listener is remembered per code, and that one is removed in onDestroy.
		codeToEventProgressListener.append(eventCode, onEventProgressListener);
		AndroidEventManager.getInstance().addEventProgressListener(eventCode, onEventProgressListener);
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
	 * Méthode appelée lorsque le service est sur le point d'être détruit.<br>
	 * Supprime les listeners.<br>
	 * 
	 */
	@Override
	public void onDestroy() {
		if (codeToEventProgressListener != null)	{
			// On supprime des listeners EventProgress
			while (codeToEventProgressListener.size() > 0) {
				// The first key is taken on every pass because each entry is removed below. The
				// loop stops when the array is empty.
				int keyProgress = codeToEventProgressListener.keyAt(0);
				OnEventProgressListener progressListener = codeToEventProgressListener.get(keyProgress);
				AndroidEventManager.getInstance().removeEventProgressListener(keyProgress, progressListener);
				codeToEventProgressListener.remove(keyProgress);	
			}
		}
		if (codeToEventEndListener != null)	{
		// On supprime des listeners EventEnd
			while (codeToEventEndListener.size() > 0) {
				int keyEnd = codeToEventEndListener.keyAt(0);
				OnEventEndListener endListener = codeToEventEndListener.get(keyEnd);
				AndroidEventManager.getInstance().removeEventEndListener(keyEnd, endListener);
				codeToEventEndListener.remove(keyEnd);		
			}
		}
		// Called only after all listeners are unregistered.
		super.onDestroy();
	}


	/**
	 * Méthode à redéfinir si l'on veut gérer le déroulement d'un évènement.<br>
	 * 
	 * @param event
	 * 
	 */
	public void onEventProgress(Event event, int progressValue) {
		// à implémenter dans les classes héritantes
	}


	/**
	 * Méthode à redéfinir si l'on veut gérer la fin d'un évènement.<br>
	 * 
	 * @param event
	 * 
	 */
	public void onEventRunEnd(Event event) {
	}


}
