package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * purchase step에서의 error reporting
 *  - error status가 HashMap값을 받을 수 있기 때문에, 여러개 사유를 쉽게 보고 가능.
 *  - hashMap으로 에러 코드를 붙일 수 있음.
 * 
 *  주의 : 에러코드와 관련된 객체이므로, public is mutable한 변수 및 메소드가 존재함.
 * </pre> 
 */
public class BillingError
{
	public int status = 0; 
	public String statusMessage = "";
	// map의 value는 log 출력용 설명 일뿐, 사용자용 error 메세지는 따로 status code에 따라서 정의됨.
	public final Map<String, String> reasonMap = new HashMap<String, String>();
	
	/**
	 * @param step :		status code의 step 부분(백의 자리 이상)
	 * @param errorCode :	status code의 마지막 두 자리
	 */
	public BillingError(int step, int errorCode) {
		setStatusCode(step, errorCode);
	}
	
	/**
	 * @param step :		status code의 step 부분(백의 자리 이상)
	 * @param errorCode :	status code의 마지막 두 자리. 완성된 status 값이 reason의 key가 됨.
	 * @param reason :	status를 key로 들어가는 value 값.
	 */
	public BillingError(int step, int errorCode, String reason) {
		setStatusCode(step, errorCode);
		addReason(""+this.status, reason);
	}
	
	/**
	 * @param step :		status code의 step 부분(백의 자리 이상)
	 * @param errorCode :	status code의 마지막 두 자리
	 * @param reason : errorCode의 난해함을 해결하기 위해, 단계를 기록해주는 용도의 문자열. reasonMap의 key로 쓰임.
	 * @param description : key로 들어가는 value 값
	 */
	public BillingError(int step, int errorCode, String reason, String description) {
		setStatusCode(step, errorCode);
		addReason(reason, description);
	}
	
	/**
	 * @param error : reasonMap의 key로 들어가는 문자열
	 * @param reason : error에 대응되는 value 값
	 */
	public void addReason(String error, String reason) {
		this.reasonMap.put(error, reason);
	}
	
	/**
	 * @param step : status code의 step 부분(백의 자리 이상)
	 * @param errorCode : step을 제외한, status code의 맨 끝 두자리 값
	 */
	public void setStatusCode(int step, int errorCode) {
		try {
			this.status = Integer.valueOf(String.format("%d%02d", step, errorCode));
		} catch (Exception e) {
			this.status = Integer.valueOf(String.format("%d%02d", 5, 99));
		}
	}
	
	/**
	 * @return : status code에서 맨 끝 두자리를 뺀 step 값을 리턴해 줌
	 */
	public int getStep() {
		return status/100;
	}

	@Override
	public String toString() {
		return "BillingError [status=" + status 
				+ ", statusMessage=" + statusMessage
				+ ", reasonMap=" + reasonMap + "]";
	}
}
