package com.sollevel.cellinfo;

/**
 * Names shared by the Demeter record writer and uploader.
 */
class DemeterConstants
{
	/**
	 * Start of every Demeter record file name, demeter_<recType>_<millis>.xml
	 * (DemeterRecord.getFileName). The uploader keeps other files in the queue directory apart
	 * when it trims the queue.
	 */
	static final String FILE_NAME_TAG = "demeter_";
}
