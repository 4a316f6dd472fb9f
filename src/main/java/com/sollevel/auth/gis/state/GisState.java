package com.sollevel.auth.gis.state;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.util.Logger;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.TimeUtils;

/**
 * Base class of the GIS authentication states.
 */
public abstract class GisState extends State {

	public GisState(String name, StateMachine parent) {
		super(name, parent);
	}

	/**
	 * Sleeps for the specified number of seconds and returns after
	 * the sleep is complete.
	 * 
	 * @param seconds the number of seconds to sleep for.
	 */
	private void sleepSeconds(int seconds) {
		try {
			// Zero or negative seconds returns immediately without sleeping.
			if (seconds > 0) {
				Logger.i(label, new Object[]{"Sleeping for " ,Integer.valueOf(seconds)});
				Thread.sleep(seconds * 1000);
			}
			
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early and is only logged; the caller carries on as if
			// the delay had passed.
			Logger.e(label, e.getMessage());
		}
	}
	
	/*
	 * Records the authentication result in the accumulator.
	 */
	protected void addAuthenticationResult(int sqmCode, String connectStatus) {
		//This is the status code
		accumulator.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("connectionStatusCode", "" + sqmCode));
		Logger.i(label, "SQM_CODE: ", sqmCode);
		
		//This is just 1 for success and 0 for failure
		accumulator.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("connectionStatus", connectStatus));
		
		//This is the end time info
		accumulator.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
		accumulator.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
	}
	
	/**
     * Adds an error trace with the given code and detail.
     */
    protected void addErrorTrace(String code, String detail)
    {
        // Each call adds a separate ErrorTrace accumulator, so several errors in one attempt are
        // all kept.
        Accumulator errorStats = new Accumulator("ErrorTrace");
        errorStats.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("Code", code));
        errorStats.addLeafAccumulator(new com.sollevel.accumulator.LeafAccumulator("Detail", detail));
        addAccumulator(errorStats);
    }
    
    /*
	 * Handles non-zero delay.
	 */
	protected void handleDelay(int msgDelay) {
		sleepSeconds(msgDelay);		
	}
	
	/*
	 * Handles delay by wrapping a minimum to delay.
	 */
	protected void handleDelay(int msgDelay, int minDelay) {
		Logger.i(label, "handleDelay : messageDelay = ", msgDelay, ", default = " , minDelay);
		// The larger of the two wins. For example, msgDelay 2 with minDelay 5 sleeps 5 seconds,
		// and msgDelay 8 sleeps 8.
		int delay = (msgDelay < minDelay) ? minDelay : msgDelay;
		sleepSeconds(delay);		
	}

	
}
