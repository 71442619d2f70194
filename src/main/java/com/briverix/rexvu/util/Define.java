/*
 * Shared constants: feature flags, network timeouts and FTP download settings, device model names
 * with their WiFi SSIDs, and background colors for drawn clips. Only the colors are computed, when
 * the class first loads.
 */
package com.briverix.rexvu.util;

import android.graphics.Color;

public class Define {

	/**
	 * A static final boolean, so branches guarded by it are resolved at compile time; changing it
	 * needs a rebuild of every class that reads it.
	 */
	public static final boolean IS_MODEL_MX400 = false;
	
	// Debug Message 상수
	public static final boolean DEBUG = true;		
	/**
	 * Paired start and stop action strings; senders and receivers must use these exact values,
	 * spelling included.
	 */
	public static final String	EMERGENCY_RECEIVER_STOP	= "com.hd.mdvr.emergencyreveiver.stop";
	public static final String	EMERGENCY_RECEIVER_START= "com.hd.mdvr.emergencyreveiver.start";
	
	//	CONNECT_TIMEOUT : 접속 연결 시간 (3sec) 해당 시간내에 접속이 안되면 강제로 접속 예외처리 되도록함, Display 이벤트 delay 방지
	//	DOWN_TIMEOUT : 다운로드 행 방지 (10s)  
	//	JNI_TIMEOUT  : AP 연결 타임아웃 시 재접속이 가능하도록, AP와의 접속 먹통 방어를 위해 닫기
	//	Socket TIMEOUT : 소켓의 경우 자체적으로 접속 끊김을 감지하지 못하므로 타임아웃을 설정
	public static final int CONNECT_TIMEOUT = 3000;
	/**
	 * Milliseconds, like CONNECT_TIMEOUT: 10000 is ten seconds.
	 */
	public static final int DOWN_TIMEOUT = 10000;	
	public static final int JNI_TIMEOUT = 15;
	public static final int SOCK_TIMEOUT = 6000000;
	
	
	//	DOWN_PORT : FTP 기본 포트
	//	DOWN_BUF_SIZE : FTP 파일 다운을 위한 Buffer Size
	public static final int DOWN_PORT = 21;
	/**
	 * 1048576 bytes, one mebibyte.
	 */
	public static final int DOWN_BUF_SIZE = 1048576;
	public static final String DOWN_IP = System.getProperty("rexvu.dvr.ip", "192.168.254.1");

	//	STATE Config : AP Device Config 상태
	public static final int STATE_BACKUP_CALENDAR = 19;
	
	//	NUMERIC Define
	public static final int IS_NUMERIC = 1;
	public static final int IS_NOT_NUMERIC = -1;
	
	//	MODEL Name : 각 모델별 정의 명칭
	
	public static final String MODEL_MIK_H655 = "H655";
	public static final String MODEL_MIK_H665 = "H665";
	public static final String MODEL_MIK_H685 = "H685";
	public static final String MODEL_MIK_H745 = "H745";
	public static final String MODEL_MIK_H955 = "H955";
	public static final String MODEL_MIK_H965 = "H965";
	public static final String MODEL_MIK_H975 = "H975";
	public static final String MODEL_MIK_H985 = "H985";
	public static final String MODEL_MIK_H755 = "H755";			
	public static final String MODEL_MIK_H775 = "H775";	
	public static final String MODEL_MIK_H775H = "H775H";
	public static final String MODEL_MX400 		= "MX-400";
	
	/**
	 * The MX-400 SSID is kept as two parts, unlike the other models.
	 */
	public static final String SSID_MODEL_MX400_1 	= "MX";
	public static final String SSID_MODEL_MX400_2 	= "400";
	/**
	 * Each SSID is its model name with a leading K, so H655 pairs with KH655; a new model needs
	 * both constants.
	 */
	public static final String SSID_H655 = "KH655";
	public static final String SSID_H665 = "KH665";
	public static final String SSID_H685 = "KH685";	
	public static final String SSID_H745 = "KH745";
	public static final String SSID_H955 = "KH955";
	public static final String SSID_H965 = "KH965";
	public static final String SSID_H975 = "KH975";
	public static final String SSID_H985 = "KH985";
	public static final String SSID_H755 = "KH755";	
	public static final String SSID_H775 = "KH775";
	public static final String SSID_H775H = "KH775H";
	//	BITMAP Color 클라이언트 배경색 지정
	public static int COLOR_P_MOTION	= Color.rgb(255,247,0);
	/**
	 * Color.rgb yields an opaque packed ARGB int; these fields are not final, so they are not
	 * compile-time constants.
	 */
	public static int COLOR_P_SHOCK 	= Color.rgb(239,24,33);	
	public static int COLOR_D_NORMAL 	= Color.rgb(140,198,57);
	public static int COLOR_D_SHOCK 	= Color.rgb(247,148,24);	
}
