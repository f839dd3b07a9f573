/*
 * STAND-IN game client (the real clients are host programs): StubServer compiles this into the
 * jars it serves. It prints how it was started and exits; the launcher keeps that output in
 * <data dir>/<game id>-client.log.
 */
public class EchoClient {
    public static void main(String[] args) {
        System.out.println("client started in " + System.getProperty("user.dir") + " with " + String.join(" ", args));
    }
}
