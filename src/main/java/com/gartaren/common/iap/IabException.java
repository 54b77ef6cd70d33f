/*
 * Checked exception carrying an IabRspCode, whose name() becomes the message and which getResult
 * returns.
 */
package com.gartaren.common.iap;

class IabException extends Exception {
	private static final long serialVersionUID = 1L;
	private final IabRspCode iabRspCode;
	
	public IabException(IabRspCode iabRspCode) {
		super(iabRspCode.name());
		this.iabRspCode = iabRspCode;
	}
	
	public IabRspCode getResult() {
		return iabRspCode;
	}
}
