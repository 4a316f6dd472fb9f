/*
 * Provides a holder whose only method returns null on every call.
 */
package com.sollevel.cellinfo;

import com.sollevel.cellinfo.record.MobileRecord;

class MobileRecordHolder
{
	public MobileRecord getMobileRecord() {
		return null;
	}
}
