/*
 * Keeps a current state string that starts at the store's token and advances it on named events,
 * asking a PreferenceStore for the next state. The current state also serves as the identifier
 * returned by getId.
 */
package statemachine;

import storage.IdentifierStore;
import storage.PreferenceStore;
import errors.StateException;
import errors.TransitionException;
import errors.UndefinedEventException;

public abstract class AbstractStateMachine implements IdentifierStore{
	private String state;
	private PreferenceStore machine;
	public String getId() {
		return state;
	}
	public void register(String event) throws UndefinedEventException, TransitionException,
	StateException{
		// An event the store does not contain throws UndefinedEventException and leaves the state
		// unchanged.
		if(machine.contains(event)){
			String token = getId();
			setState(machine.get(token, event));
		}else{
			throw new UndefinedEventException("Event "+event+" not defined");
		}
	}
	public void setState(String newState){
		this.state=newState;
	}
	public AbstractStateMachine(PreferenceStore machine){
		this.machine = machine;
		this.state = machine.getToken();
	}
}
