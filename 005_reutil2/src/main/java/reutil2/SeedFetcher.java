/*
 * Runs one seed request on its own thread for DteService.getXMLSemilla, which polls isDone and
 * then reads seed or error. Both outcomes clear DteService.seedBusy before setting done. done is
 * volatile, so the polling thread sees the change.
 */
package reutil2;

import java.net.URL;

import org.codehaus.xfire.client.Client;

class SeedFetcher extends Thread {
  public volatile boolean done = false;
  public String seed = null;
  public Exception error;
  private Client client;

  @Override
  public void run() {
    try {
      URL url = new URL(DteService.servidorSemilla + "/DTEWS/CrSeed.jws?WSDL");
      client = new Client(url);
      System.out.println("listo ClientSemilla");
      client.setProperty("disable.expect-continue", "true");
      Object[] o = client.invoke("getSeed", new Object[] {});
      client.close();
      seed = (String) o[0];
      DteService.seedBusy = false;
      System.out.println("listo getXMLSemilla");
      done = true;
    } catch (Exception ex) {
      closeClient();
      DteService.seedBusy = false;
      error = ex;
      done = true;
    }
  }

  public boolean isDone() {
    return done;
  }

  /**
   * DteService also calls this from the polling thread on time-out; it does nothing before the
   * client is built.
   */
  public void closeClient() {
    if (client != null) client.close();
  }
}
