// Stand-in for the Vungle SDK's Orientation: how a video may be oriented.
package com.vungle.publisher;

public enum Orientation {
	autoRotate
}
