/*
 * Asks the security service to resend the password of the input user. It returns the service's
 * Boolean, or null rather than false when the input is null. A ServiceException is wrapped in an
 * OperationException; a security exception is logged and rethrown unchanged.
 */
package com.rennofen.incitee.client.security.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.security.ThreeSureSecurityException;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.security.UserData;

public class ResendPasswordOp extends AbstractOperation<UserData, Boolean> implements Operation<UserData, Boolean>  {
	
	public ResendPasswordOp(Context context) {
		super(context);
	}

	@Override
	public Boolean execute() throws OperationException, ThreeSureSecurityException {
		Log.d("ResendPasswordOp.execute", "init");
		// Boxed Boolean, so a null result tells "nothing was asked" apart from an explicit false.
		Boolean output = null;
		try{
			if(this.input != null){
				SecurityService securityService = new SecurityServiceImpl(this.context);
				output = securityService.resendPassword(this.input);
			}
		} catch (ServiceException e) {
			Log.e("ResendPasswordOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		} catch(ThreeSureSecurityException se) {
			Log.e("ResendPasswordOp.execute", "Error Security " + se.getMessage());
			throw se;
		}
		Log.d("ResendPasswordOp.execute", "end");
		return output;
	}
	
}
