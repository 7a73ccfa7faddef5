// Stand-in for the maker's pay SDK (com.paysdk): reads an activation reply's JSON envelope.
package com.paysdk.net.active;

import com.app.net.http.JsonResponseParser;

public class DefaultResponseParser extends JsonResponseParser {
}
