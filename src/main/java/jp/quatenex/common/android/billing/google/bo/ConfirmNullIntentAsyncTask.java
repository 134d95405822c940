package jp.quatenex.common.android.billing.google.bo;

import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.model.ConfirmInfo;

/**
 * 구매 결과 intent 가 null 로 온 구독 구매의 confirm. 흐름은 ConfirmAsyncTask 와 같습니다.
 */
public class ConfirmNullIntentAsyncTask extends ConfirmAsyncTask {

	public ConfirmNullIntentAsyncTask(ConfirmInfo ci) {
		super(ci);
	}
}
