// Stand-in for the maker's pay SDK (com.paysdk): reads the pay log reply's JSON envelope.
package com.paysdk.net.paylog;

import com.app.net.http.JsonResponseParser;

public class PayLogResponse extends JsonResponseParser {
}
