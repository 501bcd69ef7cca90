/*
 * Lets an HTTP task report one failure or one downloaded body.
 */
package com.elritia.hockeynations2011gen;

public interface HttpCallback {
	void didError(int callback, int id);
	void didComplete(int callback, int id, byte[] data, int dataSize);
}
