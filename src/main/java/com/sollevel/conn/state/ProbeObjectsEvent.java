/*
 * Payload holding an ordered set of probe objects with no duplicates.
 */
package com.sollevel.conn.state;

import com.sollevel.statemachine.Payload;
import com.sollevel.themis.probe.ProbeObject;

import java.util.LinkedHashSet;

public class ProbeObjectsEvent extends Payload
{
	private LinkedHashSet<ProbeObject> probeObjects;
	
	public ProbeObjectsEvent(LinkedHashSet<ProbeObject> probeObjects)
	{
		super();
		// Copies into a new set, so later changes to the caller's set do not affect the event;
		// insertion order is kept. A null argument throws NullPointerException.
		this.probeObjects = new LinkedHashSet<ProbeObject>();
		this.probeObjects.addAll(probeObjects);
	}
	
	/**
	 * Returns the internal set itself, so changes made through it alter the event's contents.
	 */
	public LinkedHashSet<ProbeObject> getProbeObjects()
	{
		return probeObjects;
	}

}
