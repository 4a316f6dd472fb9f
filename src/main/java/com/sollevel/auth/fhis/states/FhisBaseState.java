/*
 * Base for the FHIS states: it casts the machine to FhisStateMachine once, at construction, and
 * passes the machine's accumulators, AmIOn list, FHIS data, lookup URL and delayed-task posting on
 * to subclasses. It also has helpers that write results as leaves: addAuthenticationResult fills
 * the inherited accumulator and then mirrors the result into the machine's main accumulator,
 * addErrorTrace nests a code and detail pair, and foundRegexMatch searches text with a regex. The
 * subclass states call these from their HTTP callbacks before they post result events.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.accumulator.Accumulator;
import com.sollevel.accumulator.LeafAccumulator;
import com.sollevel.auth.fhis.FhisStateMachine;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.statemachine.State;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Logger;
import com.sollevel.util.StringUtils;
import com.sollevel.util.TimeUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FhisBaseState
 *
 * Base class of the FHIS states, giving access to the data of the FhisStateMachine.
 */
public abstract class FhisBaseState extends State
{
    /**
     * Set once in the constructor; building a state with a machine that is not a FhisStateMachine
     * throws ClassCastException right there.
     */
    FhisStateMachine fhisMachine;

    public FhisBaseState(String name, StateMachine machine)
    {
        super(name, machine);

        fhisMachine = (FhisStateMachine) machine;
    }

    /**
     * The result code is written twice, as connectionStatusCode and as sqmFhisErrorCode, next to
     * the status text and the end time as both a formatted string and epoch milliseconds; callers
     * pass "1" or "0" as the status.
     */
    protected void addAuthenticationResult(int resultCode, String status)
    {
        accumulator.addLeafAccumulator(
                new LeafAccumulator("connectionStatusCode",
                        Integer.toString(resultCode)));
        Logger.i(label,"SQM_CODE: ", resultCode);
        accumulator.addLeafAccumulator(
                new LeafAccumulator("connectionStatus",
                        status));
        accumulator.addLeafAccumulator(
                new LeafAccumulator("ConnectionEndTime",
                        TimeUtils.getCurrentTime()));
        accumulator.addLeafAccumulator(new LeafAccumulator(
                "ConnectionEndTimeMillis",
                Long.toString(System.currentTimeMillis())));
        accumulator.addLeafAccumulator(new LeafAccumulator(
                "sqmFhisErrorCode", Integer.toString(resultCode)));

        // also enter information in the "big" session accumulator
        addAuthenticationResultInMainAccumulator(resultCode, status);
    }

    /**
     * The main accumulator gets the code, the status and the formatted end time, so the
     * session-wide record shows the same outcome as the FHIS record.
     */
    protected void addAuthenticationResultInMainAccumulator(int resultCode, String status)
    {
        Accumulator mainAccumulator = getMainAccumulator();
        mainAccumulator.addLeafAccumulator(
                new LeafAccumulator("connectionStatusCode",
                        Integer.toString(resultCode)));
        Logger.i(label,"SQM_CODE: ", resultCode);
        mainAccumulator.addLeafAccumulator(
                new LeafAccumulator("connectionStatus",
                        status));
        mainAccumulator.addLeafAccumulator(
                new LeafAccumulator("ConnectionEndTime",
                        TimeUtils.getCurrentTime()));
        accumulator.addLeafAccumulator(new LeafAccumulator(
                "ConnectionEndTimeMillis",
                Long.toString(System.currentTimeMillis())));
    }

    /**
     * Each call adds a new ErrorTrace child, so repeated failures in one run leave several traces
     * in the order they happened.
     */
    protected void addErrorTrace(String errorCode, String errorDetail)
    {
        Accumulator trace = new Accumulator("ErrorTrace");
        trace.addLeafAccumulator(new LeafAccumulator("Code", errorCode));
        trace.addLeafAccumulator(new LeafAccumulator("Detail", errorDetail));

        accumulator.addAccumulator(trace);
    }

    /**
     * Uses find, so the pattern may match anywhere in the data rather than the whole of it; for
     * example "login" matches a body holding a form with id login. A null or empty regex or data
     * returns false without compiling, and a malformed regex makes Pattern.compile throw
     * PatternSyntaxException.
     */
    protected boolean foundRegexMatch(String data, String regex)
    {
        if ((!StringUtils.isNullOrEmpty(regex)) && (!StringUtils.isNullOrEmpty(data))) {
            Pattern pat = Pattern.compile(regex);
            Matcher mat = pat.matcher(data);

            return mat.find();
        }
        return false;
    }

    /**
     * Each getter reads through the machine on every call, so a state sees the machine's current
     * values; they are final so subclasses cannot redirect them.
     */
    public final Accumulator getMainAccumulator() {
        return fhisMachine.getMainAccumulator();
    }

    public final Accumulator getFhisAccumulator()
    {
        return fhisMachine.getFhisAccumulator();
    }

    public final ArrayList<AmIOnEntry> getAmIOnList()
    {
        return fhisMachine.getAmIOnList();
    }

    public final FhisData getFhisData()
    {
        return fhisMachine.getFhisData();
    }

    public final String getLookUpUrl()
    {
        return fhisMachine.getLookUpUrl();
    }

    /**
     * Runs the task on the machine's thread after the delay, in milliseconds.
     */
    protected void postDelayed(Runnable task, long delayMillis)
    {
        // Lets retry logic schedule work on the machine's thread rather than blocking inside an
        // HTTP callback.
        fhisMachine.postDelayed(task, delayMillis);
    }

}
