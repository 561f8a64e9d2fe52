// Stand-in for the video SDK's upload success listener.
package com.easefun.polyvsdk.net;

public interface Success {

	void run();
}
