package com.baidu.lbsapi.auth;

/**
 * Stand-in for the Baidu LBS key check's LBSAuthManagerListener: told the outcome of the key check
 * (status 0 means it passed).
 */
public interface LBSAuthManagerListener {

	void onAuthResult(int status, String message);
}
