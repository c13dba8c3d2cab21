// Stand-in for the Adjust SDK's LogLevel: the one level the game sets.
package com.adjust.sdk;

public enum LogLevel {
	WARN
}
