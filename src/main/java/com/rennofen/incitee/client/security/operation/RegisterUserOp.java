/*
 * Registers the user given as input through the security service and returns what the service
 * gives back, or null when the input is null. A ServiceException is wrapped in an
 * OperationException; a ThreeSureSecurityException, for example one marking an already registered
 * user, is logged and rethrown unchanged.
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

public class RegisterUserOp extends AbstractOperation<UserData, UserData> implements Operation<UserData, UserData>  {
	
	public RegisterUserOp(Context context) {
		super(context);
	}

	@Override
	public UserData execute() throws OperationException, ThreeSureSecurityException {
		Log.d("RegisterUserOp.execute", "init");
		UserData user = null;
		try{
			if(this.input != null){
				SecurityService securityService = new SecurityServiceImpl(this.context);
				user = securityService.registerUser(this.input);
			}
		} catch (ServiceException e) {
			Log.e("RegisterUserOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		} catch(ThreeSureSecurityException se) {
			Log.e("RegisterUserOp.execute", "Error Security " + se.getMessage());
			throw se;
		}
		Log.d("RegisterUserOp.execute", "end");
		return user;
	}
	
}
