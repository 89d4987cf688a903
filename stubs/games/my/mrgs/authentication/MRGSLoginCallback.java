// Stand-in for the MRGS SDK's sign-in callback.
package games.my.mrgs.authentication;

import games.my.mrgs.MRGSError;

public interface MRGSLoginCallback
{
	void onSuccess(MRGSCredentials credentials);
	void onError(MRGSError error);
}
