/*
 * When the FCM token refreshes, the service reads the current token and stores it in the shared
 * DataManager, then saves it with saveInstanceData. It does this only if the token is non-null and
 * longer than 30 characters.
 */
package com.ixderia.gsyncloud;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores a refreshed FCM token in the DataManager and saves it.
 *
 * @see DataManager
 */
public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService
{
	private static DataManager dataManager = DataManager.getInstance();

	@Override
	public void onTokenRefresh(){
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		sendRegistrationToServer(refreshedToken);
		// The same check runs again here after sendRegistrationToServer, so a valid token is
		// stored and saved twice. A null or short token, for example 20 characters, leaves the
		// saved token unchanged.
		if((refreshedToken != null) && (refreshedToken.length() > 30)){
			dataManager.set_fcmToken(refreshedToken);
			dataManager.saveInstanceData(this);
		}
	}

	private void sendRegistrationToServer(String refreshedToken)
	{
		if((refreshedToken != null) && (refreshedToken.length() > 30))
		{
			dataManager.set_fcmToken(refreshedToken);
			dataManager.saveInstanceData(this);
		}
	}
}
