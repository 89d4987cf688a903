/*
 * GoogleGameSaver calls this only after the cloud bytes are already written locally.
 */
package com.my.evolution;

/** Told the name of a save that the cloud copy replaced. */
public interface DriveChangeCallback
{
	void onFileChanged(String name);
}
