/*
 * Fetches one user's token on its own thread through the remote getToken call, then exposes the
 * token or the exception through public fields and the done flag for callers to poll.
 */
package reutil2;

import org.codehaus.xfire.client.Client;

class TokenFetcher extends Thread {
	private String user;
	public volatile boolean done = false;
	public String token = null;
	public Exception error;
	private Client client;

	public TokenFetcher(Client client, String user) {
		this.client = client;
		this.user = user;
	}

	@Override
	public void run() {
		try {
			token = (String) client.invoke("getToken", new Object[] { user })[0];
			// hand the client back to the service once the token is fetched
			DteService.returnClient(client);
			done = true;
			DteService.tokenBusy = false;
		} catch (Exception e) {
			// The busy flag is cleared on failure as well as on success.
			DteService.tokenBusy = false;
			error = e;
			done = true;
		}
	}

	public boolean isDone() {
		return done;
	}

	public void close() {
		if (client != null) {
			client.close();
		}
	}
}
