package com.sollevel.cellinfo;

/**
 * Possible actions we can take for a session.
 */
public enum SessionAction
{
			/**
			 * Declaration order fixes each constant's ordinal and the order of values().
			 */
			START,
			STOP,
			MERGE,
			RESTART;
}
