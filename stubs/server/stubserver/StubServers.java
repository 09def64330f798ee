// Starts the stand-ins for the app's servers on 127.0.0.1: the command server (server.example,
// www.signup-server.example, push-server.example, TCP 7565), the data server
// (www.cloudserver.example, TCP 8800) and the video server (www.videoserver.example, HTTP 80),
// sharing one account store and one data folder. The app reaches them through the hosts file
// stubs/hosts given with -Djdk.net.hosts.file.
package stubserver;

import java.io.File;
import java.io.IOException;

public class StubServers {
    public static final int COMMAND_PORT = 7565, DATA_PORT = 8800, VIDEO_PORT = 80;

    public final File dataDir;
    public final Accounts accounts;
    public final CommandServer commandServer;
    public final DataServer dataServer;
    public final VideoServer videoServer;

    private StubServers(File dataDir) throws IOException {
        this.dataDir = dataDir;
        accounts = new Accounts(dataDir);
        commandServer = new CommandServer(COMMAND_PORT, accounts);
        DataServer data = null;
        try {
            data = new DataServer(DATA_PORT, dataDir, accounts);
            videoServer = new VideoServer(VIDEO_PORT, dataDir);
        } catch (IOException | RuntimeException e) {
            commandServer.stop();
            if (data != null) data.stop();
            throw e;
        }
        dataServer = data;
    }

    public static StubServers start(File dataDir) throws IOException {
        return new StubServers(dataDir);
    }

    /** The push token the last Login of this account sent (null when none). */
    public String tokenOf(String email) { return accounts.tokenOf(email); }

    public void stop() {
        commandServer.stop();
        dataServer.stop();
        videoServer.stop();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        start(dir);
        System.out.println("stub servers on 127.0.0.1: command " + COMMAND_PORT + ", data " + DATA_PORT
                + ", video " + VIDEO_PORT + "; data folder " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
