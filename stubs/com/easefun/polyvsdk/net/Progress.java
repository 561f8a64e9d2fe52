// Stand-in for the video SDK's upload progress listener.
package com.easefun.polyvsdk.net;

public interface Progress {

	void run(long offset, long max);
}
