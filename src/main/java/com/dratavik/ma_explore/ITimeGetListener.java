/*
 * Callback through which NetTimeTask hands over the time it read from the network.
 */
package com.dratavik.ma_explore;

public interface ITimeGetListener {
	/** The server's time in ms, or -1 when none could be had. */
	void curNetTime(long time);
}
