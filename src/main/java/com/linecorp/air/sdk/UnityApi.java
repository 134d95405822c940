package com.linecorp.air.sdk;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/***
 * Air Api Unity Java 브릿지 클래스
 * 	SDK 콜백은 리플렉션으로 찾은 메서드를 통해 Unity 쪽으로 전달된다.
 */
public class UnityApi {
	private static Activity hostActivity;
	private static Class<?> bridgeClass;
	private static Method callbackMethod;
	
	private static final String
		callbackObjectName = Api.decodeValue("49b295316f839d1b"),
		callbackMethodName = Api.decodeValue("4ee1c20e4dcece2174c0e82c68");
	
	private static boolean initialized = false;
	
	/***
	 * Air Api 서버 환경을 설정하는 함수
	 * @param serverMode
	 *  1이면 debug, 그 외에는 release
	 */
	public static int AirSetPhase(int serverMode) {
		Api.AirPhase phase;
		switch(serverMode){
		case 1:
			phase = Api.AirPhase.AIR_PHASE_DEBUG;
			break;
		default:
			phase = Api.AirPhase.AIR_PHASE_RELEASE;
			break;
		}
		return Api.AirSetPhase(phase);
	}
	
	/***
	 * Air Api 모듈을 초기화하는 함수
	 * @param appId 앱 아이디
	 * @param secret 앱 비밀번호
	 * @return 이미 초기화되었으면 0, 아니면 AirInitialize 결과
	 */
	public static int InitializeFromUnity(int appId, String secret) {
		if(initialized){ return 0; }
		
		initUnityBridge();
		initialized = true;
		Api.OnAirCallbackListener listener = new Api.OnAirCallbackListener() {
			@Override
			public void onAirCallback(Api.AirCallbackType type, int errorCode, String errorString) {
				initUnityBridge();
				
				if(bridgeClass != null) {
					String bridgeArgs = String.valueOf(type.code)
						+ Api.decodeValue("3b")
						+ errorCode
						+ Api.decodeValue("3b")
						+ errorString;
					
					try {
						callbackMethod.invoke(bridgeClass, callbackObjectName, callbackMethodName, bridgeArgs);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		return Api.AirInitialize(hostActivity.getApplicationContext(), listener, appId, secret);
	}
	
	/***
	 * Air Api 의 콜백 함수에서 전달받은 lparam 정수값을 검사하는 함수입니다.
	 * @param napiLparam AirCallback 함수에서 lparam 인자로 전달받은 정수값
	 * @param errorLevel 게임에서 원하는 표현 강도
	 */
	public static int InspectFromUnity(int napiLparam, int errorLevel) {
		return Api.AirInspect(hostActivity.getApplicationContext(), napiLparam, errorLevel);
	}
	
	// 리플렉션으로 브릿지 클래스, 액티비티, 콜백 메서드를 찾는다
	private static void initUnityBridge() {
		try {
			bridgeClass = Class.forName(Api.decodeValue("728da04f38d5da491582be4923d4cb4d15dbad2155a7ad2b4696b70f6899"));
			
			Field contextField;
			contextField = bridgeClass.getField(Api.decodeValue("6cf9ea3a7cd6e72044ccd81046e8ca"));
			contextField.setAccessible(true);
			hostActivity = (Activity) contextField.get(bridgeClass);
			
			callbackMethod = bridgeClass.getDeclaredMethod(
				Api.decodeValue("45ba81266b8d9e076faf843861aba528"), 
				new Class[]{String.class, String.class, String.class}
			);
			callbackMethod.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
}
