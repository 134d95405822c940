/*
 * Holds the outcome of a restore. It is either a BillingError passed to the ActionResult base, or
 * a successful product list together with the caller's return parameter.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.List;

import jp.quatenex.common.android.billing.ActionResult;
import jp.quatenex.common.android.billing.BillingError;

public class RestoreResult extends ActionResult{

	public List<RestoreProduct> products;
	
	public RestoreResult() {
		
	}
	
	public RestoreResult(BillingError error) {
		super(error);
	}
	
	public RestoreResult(List<RestoreProduct> products, String returnParam) {
		// Of the three constructors, only this one sets result to true itself.
		this.result = true;
		this.products = products;
		this.returnParam = returnParam;
	}
	

	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", products=" + products
				+ ", returnParam=" + returnParam + ", error=" + error + "]";
	}

	
	
	
	
}
