// Stand-in for the Tencent (QQ) Open SDK's error.
package com.tencent.tauth;

public class UiError {
}
