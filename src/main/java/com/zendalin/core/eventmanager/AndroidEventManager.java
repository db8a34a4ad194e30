package com.zendalin.core.eventmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton. Runners execute on a thread pool, while progress and end listeners are
 * always called on the main thread through the main-looper handler.
 */
public class AndroidEventManager extends EventManager implements Handler.Callback {

	final private int WHAT_EVENT_PUSH = 1,
			WHAT_EVENT_PROGRESS = 2,
			WHAT_EVENT_END = 3;

	/** réference vers l'instance de la classe */
	private static AndroidEventManager instance = new AndroidEventManager();

	private ExecutorService executorService;

	private SparseArray<OnEventRunner> mapCodeToEventRunner;

	/**
	 * Events are keyed by themselves, so "already running" depends on Event's equals and hashCode.
	 * An entry lives from push until the end listeners have run.
	 */
	private ConcurrentHashMap<Event, Event> mapRunningEvents;

	/**
	 * SparseArray and HashSet are not synchronized. The maps are read on the main thread in
	 * handleMessage, so add and remove calls are expected from that thread too.
	 */
	private SparseArray<HashSet<OnEventProgressListener>> mapCodeToEventProgressListeners;

	private SparseArray<HashSet<OnEventEndListener>> mapCodeToEventEndListeners;

	/** handler pour gérer les messages dans le thread principal de l'application */
	private Handler handler;

	/**
	 * Constructeur privé de la classe (singleton).
	 * 
	 */
	private AndroidEventManager() {
		// A cached pool creates threads on demand, so several pushed events can run concurrently.
		this.executorService = Executors.newCachedThreadPool();
		this.mapCodeToEventRunner = new SparseArray<OnEventRunner>();
		this.mapRunningEvents = new ConcurrentHashMap<Event, Event>();
		this.mapCodeToEventProgressListeners = new SparseArray<HashSet<OnEventProgressListener>>();
		this.mapCodeToEventEndListeners = new SparseArray<HashSet<OnEventEndListener>>();
		// The main looper is used so callbacks reach the UI thread whichever thread pushes or
		// notifies.
		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * Acesseur de l'instance de la classe.
	 * 
	 * @return l'instance de la classe
	 */
	public static AndroidEventManager getInstance() {
		return instance;
	}

	/**
	 * {@inheritDoc}
	 * @param eventCode
	 * @param listener
	 */
	@Override
	public void registerEventRunner(int eventCode, OnEventRunner listener) {
		// Only one runner per code is kept; registering again replaces the previous one.
		this.mapCodeToEventRunner.put(eventCode, listener);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Event pushEvent(int eventCode, Object... argument) {
		return pushEventInternal(new Event(eventCode, argument), 0);
	}

	/**
	 * Permet de gérer l'exécution d'un évènement.<br>
	 * Gère l'éxécution de l'évènement dans un Thread à part tout en surveillant 
	 * son déroulement. Si l'évènement est déjà en cours, ne lance pas à
	 * nouveau son éxécution.
	 * 
	 * @param event
	 * @param delayed
	 * @return
	 */
	private Event pushEventInternal(Event event, long delayed) {
		// if the event is not already running...
		Event running = mapRunningEvents.putIfAbsent(event, event);
		if (running == null) {
			// The event is marked running before the message is posted. A second push of an equal
			// event in the meantime returns this instance instead of running again.
			Message message = Message.obtain(handler, WHAT_EVENT_PUSH, event);
			handler.sendMessageDelayed(message, delayed);
			return event;
		}
		return running;
	}

	/**
	 * Gère la réception des message envoyés par l'exécuteur ou après la fin de l'exécution.
	 * 
	 * @param msg Le message envoyé par l'exécuteur
	 */
	@Override
	public boolean handleMessage(Message msg) {
		final Event event = (Event) msg.obj;

		// IN CASE Event Push
		if (msg.what == WHAT_EVENT_PUSH) {
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					// traitement de la récupération de d'évènements
					processEvent(event);
					// The end message is sent even when no runner is registered or the runner
					// threw, because processEvent catches every Exception.
					handler.sendMessage(handler.obtainMessage(WHAT_EVENT_END, event));

				}
			});

		// IN CASE Event Progress
		} else if (msg.what == WHAT_EVENT_PROGRESS) {
			HashSet<OnEventProgressListener> listeners = mapCodeToEventProgressListeners.get(event.getEventCode());
			if(listeners != null) {
				for (OnEventProgressListener listener : listeners) {
					listener.onEventProgress(event, msg.arg1);
				}
			}

		// IN CASE Event End
		} else if (msg.what == WHAT_EVENT_END) {
			HashSet<OnEventEndListener> listeners = mapCodeToEventEndListeners.get(event.getEventCode());
			if(listeners != null) {
				for (OnEventEndListener listener : listeners) {
					// A listener must not add or remove listeners for the same code from this
					// callback, or the HashSet iterator throws ConcurrentModificationException.
					listener.onEventRunEnd(event);
				}
			}
			// This is removed only after the end listeners return. An equal event pushed from
			// inside an end listener is therefore treated as still running and is not rerun.
			mapRunningEvents.remove(event);
		}

		// Returning false lets Handler also run its own handleMessage, which does nothing here.
		return false;
	}

	/**
	 * Exécution de l'évènement (appelé par executor dans un thread à part).
	 * 
	 * @param event
	 */
	@Override
	public void processEvent(Event event) {
		// With no runner for the code, the event ends without a failure.
		OnEventRunner listenerEvent = mapCodeToEventRunner.get(event.getEventCode());
		if (listenerEvent != null) {
			try {
				listenerEvent.onEventRun(event);
			}
			catch (Exception e) {
				// The exception is kept on the event rather than rethrown, so end listeners read
				// it through getFailureException.
				event.setFailureException(e);
			}
		}
	}

	/**
	 * Permet de suivre le déroulement d'un évènement.
	 * 
	 * @param event évènement en cours d'éxecution
	 * @param progress  valeur de progression de l'évènement  
	 * 
	 */
	public void notifyEventProgress(Event event, int progress){
		// The progress value travels in arg1; arg2 is unused.
		Message msg = Message.obtain(handler, WHAT_EVENT_PROGRESS, progress, 0, event);
		handler.sendMessage(msg);
	}

	@Override
	public void addEventProgressListener(int eventCode, OnEventProgressListener listener) {
		HashSet<OnEventProgressListener> listeners = mapCodeToEventProgressListeners.get(eventCode);
		if(listeners == null) {
			listeners = new HashSet<OnEventProgressListener>();
			mapCodeToEventProgressListeners.put(eventCode, listeners);
		}
		// A HashSet ignores the same listener added twice for one code.
		listeners.add(listener);
	}

	@Override
	public void removeEventProgressListener(int eventCode, OnEventProgressListener listener) {
		HashSet<OnEventProgressListener> listeners = mapCodeToEventProgressListeners.get(eventCode);
		if(listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void addEventEndListener(int eventCode, OnEventEndListener listener) {
		HashSet<OnEventEndListener> listeners = mapCodeToEventEndListeners.get(eventCode);
		if(listeners == null) {
			listeners = new HashSet<OnEventEndListener>();
			mapCodeToEventEndListeners.put(eventCode, listeners);
		}
		listeners.add(listener);
	}

	@Override
	public void removeEventEndListener(int eventCode, OnEventEndListener listener) {
		HashSet<OnEventEndListener> listeners = mapCodeToEventEndListeners.get(eventCode);
		if(listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void close() {
		// Only listeners are dropped. Runners stay registered, running events stay tracked and the
		// pool keeps its threads.
		mapCodeToEventProgressListeners.clear();
		mapCodeToEventEndListeners.clear();
	}
}
