/*
 * Checks internet reachability on a background thread by opening a TCP socket to a host:port taken
 * from a system property, then passes the result to a NetworkAvailable callback on the main thread
 * through AsyncTask's onPostExecute. The callback gets true only if the connect succeeds.
 */
package sollebex.nikunj.nikads.view.util;

import android.os.AsyncTask;

import java.net.InetSocketAddress;
import java.net.Socket;

import sollebex.nikunj.nikads.view.i.NetworkAvailable;

public class Isonline extends AsyncTask<Void, Void, Boolean> {
    // host:port that answers when the internet is there; the system property points it elsewhere
    public static final String CHECK_ADDRESS = "isonline.address";
    private NetworkAvailable networkAvailable;

    public Isonline(NetworkAvailable networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String[] address = System.getProperty(CHECK_ADDRESS, "8.8.8.8:53").split(":");
        try (Socket socket = new Socket()) {
            // The host and port are parsed inside the try. A missing colon, a non-numeric port or
            // no connection within 1500 ms all end in the catch and report false.
            socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 1500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isAvailable) {
        networkAvailable.isAvailable(isAvailable);
    }
}
