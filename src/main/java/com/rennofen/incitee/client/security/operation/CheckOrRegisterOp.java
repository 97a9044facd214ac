/*
 * Makes sure the device has a user. With a non-null input it asks the security service whether a
 * user is stored locally, then either registers a new anonymous user or loads the stored one and
 * validates it again. A ServiceException is wrapped in an OperationException; a
 * ThreeSureSecurityException is logged and rethrown unchanged.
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

public class CheckOrRegisterOp extends AbstractOperation<String, UserData> implements Operation<String, UserData>  {
	
	public CheckOrRegisterOp(Context context) {
		super(context);
	}

	@Override
	public UserData execute() throws OperationException, ThreeSureSecurityException {
		Log.d("CheckOrRegisterOp.execute", "init");
		UserData user = null;
		try{
			// Only whether the input is null matters; its value is never read. A null input
			// returns null without calling the service.
			if(this.input != null){
				SecurityService securityService = new SecurityServiceImpl(this.context);
				if(!securityService.isLocallyStored()) {
					user = securityService.registerNoAuthUser();
				} else {
					// The stored user is loaded first because validateUser needs its username and
					// password.
					user = securityService.retrieveLocalUser();
					user = securityService.validateUser(user);
				}
			}
		} catch (ServiceException e) {
			Log.e("CheckOrRegisterOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		} catch(ThreeSureSecurityException se) {
			Log.e("CheckOrRegisterOp.execute", "Error Security " + se.getMessage());
			throw se;
		}
		Log.d("CheckOrRegisterOp.execute", "end");
		return user;
	}
	
}
