/*
 * Shared constants: one broadcast action string and integer codes for download, cancel and
 * already-downloaded states.
 */
package cn.dalrario.weinan.travel.service;

public class FusionCode 
{
	// 广播操作
	public static final String myReceiver = "cn.dalrario.weinan.travel.service.myRecever";
	// 下载操作
	public static final int download = 1;	
	// 取消下载操作
	public static final int cancelDownload = 2;	
	//已经下载
	public static final int downloaded = 3;
}
