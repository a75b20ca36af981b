package com.talmezo.common.billing;

/**
 * One billing call that KaniGoogleBillingAdapter.doAsynchOp runs once the helper has no other
 * asynchronous operation in progress.
 */
interface IAsynchronousOperation {
	void doOperation() throws Exception;
}
