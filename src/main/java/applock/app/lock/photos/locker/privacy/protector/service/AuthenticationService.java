/*
 * Service that hands the account framework an authenticator binder. onBind returns that binder
 * only for the authenticator intent action and returns null for any other action. The
 * authenticator is created once per service instance, in onCreate, and each of its operations
 * returns null.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class AuthenticationService extends Service {

	private StubAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is used, so the authenticator does not keep a reference to the
		// service.
		authenticator = new StubAuthenticator(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binds for any other action get null.
		if (android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
			return authenticator.getIBinder();
		}
		return null;
	}

	/**
	 * 账户验证服务
	 */
	public static class StubAuthenticator extends AbstractAccountAuthenticator {
		public StubAuthenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response,
								 String accountType, String authTokenType, String[] requiredFeatures,
								 Bundle options) {
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response,
										 Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle editProperties(
				AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response,
								   Account account, String authTokenType, Bundle options) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response,
								  Account account, String[] features) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response,
										Account account, String authTokenType, Bundle options) {
			return null;
		}
	}
}
