/*
 * Replaces the current user with a fresh anonymous one. With a non-null input it logs out, deletes
 * the locally stored user and registers a new anonymous user, which it returns. A ServiceException
 * is wrapped in an OperationException; a security exception is logged and rethrown.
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

public class DisconnectUserOp extends AbstractOperation<UserData, UserData> implements Operation<UserData, UserData>  {
	
	public DisconnectUserOp(Context context) {
		super(context);
	}

	@Override
	public UserData execute() throws OperationException, ThreeSureSecurityException {
		Log.d("DisconnectUserOp.execute", "init");
		UserData user = null;
		try{
			// The input is only checked for null and is not otherwise used.
			if(this.input != null){
				SecurityService securityService = new SecurityServiceImpl(this.context);
				boolean logout = securityService.logout();
				// If logout reports false, the stored user is kept and null is returned.
				if(logout) {
					securityService.deleteLocalUser();
					// Deleting first means the new anonymous user is the only one stored
					// afterwards.
					user = securityService.registerNoAuthUser();
				}
			}
		} catch (ServiceException e) {
			Log.e("DisconnectUserOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		} catch(ThreeSureSecurityException se) {
			Log.e("DisconnectUserOp.execute", "Error Security " + se.getMessage());
			throw se;
		}
		Log.d("DisconnectUserOp.execute", "end");
		return user;
	}
	
}
