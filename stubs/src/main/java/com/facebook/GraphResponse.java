// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph API request (never a real one).
package com.facebook;

public class GraphResponse {
}
