// Stand-in for the Facebook SDK's HttpMethod: the Graph request method the game uses.
package com.facebook;

public enum HttpMethod {
	GET
}
