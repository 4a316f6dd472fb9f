/*
 * A typed ArrayList of AuthRecord with no behaviour of its own; the explicit serialVersionUID
 * fixes its serialised form.
 */
package com.sollevel.auth;

import java.util.ArrayList;

/**
 * The auth records of one network, in the priority order of its directory records.
 */
public class AuthRecordList extends ArrayList<AuthRecord>
{
	private static final long serialVersionUID = 1L;
}
