package com.zendalin.core.eventmanager;

/**
 * Contract for an event bus keyed by int codes. Each code has one runner doing the work and any
 * number of progress and end listeners observing it. pushEvent returns at once, and the work
 * happens elsewhere. Listeners learn of progress and completion through the callbacks declared
 * below. A runner signals failure by throwing. In AndroidEventManager the exception is attached to
 * the event rather than propagated, and both listener kinds are called on the main thread.
 */
public abstract class EventManager {
	/**
	 * Enregistre l'écouteur d'évènement pour le code d'évènement fourni.
	 * 
	 * @param code
	 * @param listener
	 */
	public abstract void registerEventRunner(int code, OnEventRunner listener);


	/**
	 * Envoyer un évènement de manière asynchrone.
	 * 
	 * @param code code de l'évènement
	 * @param arguments l'argument représentant les données à envoyer à l'évènement
	 */
	public abstract Event pushEvent(int code, Object... arguments);


	/**
	 * Démarrer un évènement dans un Thread secondaire.
	 * 
	 * @param event évènement à traiter
	 */
	public abstract void processEvent(Event event);


	/**
	 * Permet de suivre le déroulement d'un évènement.
	 * 
	 * @param code
	 * @param listener Implémentation de OnEventProgressListener
	 */
	public abstract void addEventProgressListener(int code,
			OnEventProgressListener listener);


	/**
	 * Efface le suivi de l'évenement
	 * 
	 * @param listener Implémentation de OnEventProgressListener
	 */
	public abstract void removeEventProgressListener(int code,
			OnEventProgressListener listener);


	/**
	 * Permet de surveiller la fin d'un évènement.<br>
	 * Si un évènement déjà surveillé nécessite une surveillance à un autre endroit de l'application,
	 * on peut ajouter un second listener.<br>
	 * <br>
	 * Exemple :<br>
	 * <br>
	 * eventManager.addEventEndListener(EventCode.CODE_EVENT_1, event1Listener);<br>
	 * eventManager.addEventEndListener(EventCode.CODE_EVENT_2, event2Listener);<br>
	 * <br>
	 * Si CODE_EVENT_2 nécessite la surveillance de CODE_EVENT_1, on ajoute un second écouteur sur le même évènement :<br>
	 * eventManager.addEventEndListener(EventCode.CODE_EVENT_1, event2Listener);<br>
	 * 
	 * 
	 * @param code
	 * @param listener Implémentation de OnEventEndListener
	 * 
	 */
	public abstract void addEventEndListener(int code,
			OnEventEndListener listener);


	/**
	 * Efface la surveillance de l'évenement.<br>
	 * <br>
	 * 
	 * 
	 * @param code
	 * @param listener Implémentation de OnEventEndListener
	 */
	public abstract void removeEventEndListener(int code,
			OnEventEndListener listener);

	
	/**
	 * Ferme le gestionnaire d'évènements.
	 */
	public abstract void close();


	// Déclarations des callbacks
	/**
	 * Interface à redéfinir si l'on veut gérer l'exécution d'un évènement.<br>
	 * <br>
	 * Lise à jours de la progression de l'exécution d'un évènement.
	 *
	 */
	public static interface OnEventProgressListener {
		/**
		 * 
		 * @param event évènement en cours de traitement
		 * @param progressValue informations sur la progression de la tache
		 */
		void onEventProgress(Event event, int progressValue);
	}

	/**
	 * Interface à redéfinir si l'on veut gérer la fin d'un évènement.<br>
	 *
	 */
	public static interface OnEventEndListener {
		/**
		 * @param event évènement en cours de traitement
		 */
		void onEventRunEnd(Event event);
	}

	/**
	 * Interface pour implémenter une tâche à exécuter pour l'évènement concerné 
	 */
	public static interface OnEventRunner {
		/**
		 * Méthode appelée lors de l'exécution de l'évènement.<br>
		 * <br>
		 * Pour annuller l'évènement, vous pouvez lever une <code>DisplayException</code>, s'il s'agit d'un message à afficher à l'utilisateur,
		 * ou une autre <code>Exception</code>.<br>
		 * La méthode <code>onEventRunEnd(Event)</code> de la classe <code>BaseSelderixActivity</code>
		 * affiche le message d'une <code>DisplayException</code> à l'utilisateur.
		 * 
		 * @param event évènement en cours d'exécution
		 * @throws Exception
		 */
		void onEventRun(Event event) throws Exception;
	}

}
