/*
 * Validates the input user through the security service and returns the validated user data, or
 * null when the input is null or the service returns null. A ServiceException is wrapped in an
 * OperationException; a ThreeSureSecurityException is logged and rethrown unchanged.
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

public class ValidateUserOp extends AbstractOperation<UserData, UserData> implements Operation<UserData, UserData>  {
	
	public ValidateUserOp(Context context) {
		super(context);
	}

	@Override
	public UserData execute() throws OperationException, ThreeSureSecurityException {
		Log.d("ValidateUserOp.execute", "init");
		UserData valid = null;
		try{
			if(this.input != null){
				SecurityService securityService = new SecurityServiceImpl(this.context);
				valid = securityService.validateUser(this.input);
			}
		} catch (ServiceException e) {
			Log.e("ValidateUserOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		} catch(ThreeSureSecurityException se) {
			Log.e("ValidateUserOp.execute", "Error Security " + se.getMessage());
			throw se;
		}
		Log.d("ValidateUserOp.execute", "end");
		return valid;
	}
	
}
