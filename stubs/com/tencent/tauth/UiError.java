// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which is not available here.
package com.tencent.tauth;

public class UiError {
}
