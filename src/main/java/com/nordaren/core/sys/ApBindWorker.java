/*
 * Does nothing at each step: every lifecycle method returns false, so callers see no step as
 * performed.
 */
package com.nordaren.core.sys;

public class ApBindWorker implements IBindWorker {

	@Override
	public boolean beginWork() {
		return false;
	}

	@Override
	public boolean pauseWork() {
		return false;
	}

	@Override
	public boolean continueWork() {
		return false;
	}

	@Override
	public boolean exitSendWork() {
		return false;
	}

	@Override
	public boolean exitSearchWork() {
		return false;
	}


}
