// Stand-in for the Facebook SDK's GraphObject: a Graph API result backed by its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
