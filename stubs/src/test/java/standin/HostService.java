/*
 * Stand-in harness: one provider served behind the shared 127.0.0.1:80/:443 listener, chosen by
 * the request's Host header.
 */
package standin;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public interface HostService {

	/** Whether this stand-in answers for the host (lower case, port removed). */
	boolean serves(String host);

	MockResponse handle(RecordedRequest request, String host) throws Exception;

}
