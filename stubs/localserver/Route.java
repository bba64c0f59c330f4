/*
 * Stand-in for the SDK's server: one handler of the stand-in. Each later job adds its handler as
 * a small class and registers it in LocalSdkServer.
 */
package localserver;

public interface Route {
    Reply handle(Request request, ServerState state, LocalSdkServer server);
}
