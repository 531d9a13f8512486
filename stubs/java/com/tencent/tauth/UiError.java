package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's UiError: an error passed to IUiListener.onError. The stand-in
 * never reports one (no sign-in fails, it is only cancelled); the app passes it on without reading it.
 */
public class UiError {
}
