/*
 * Stand-in for the agreement pages the SDK shows in its web view: GET /agreement/<envId>/<doc>.html
 * answers a short page naming the env's app, the document and the current EULA version.
 */
package localserver;

public final class AgreementPageRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String[] parts = req.path.substring(LocalSdkServer.AGREEMENT_PAGE_PREFIX.length()).split("/");
        ServerState.Env env = parts.length == 2 ? state.env(parts[0]) : null;
        if (env == null || !parts[1].endsWith(".html")) {
            return Reply.notFound(req.path);
        }
        String doc = parts[1].substring(0, parts[1].length() - ".html".length()).replaceAll("[^A-Za-z_]", "");
        return Reply.html("<html><head><title>" + doc + "</title></head><body><h1>" + doc + "</h1><p>App " + env.appId
                + ", env " + env.envId + ", agreement version " + env.eulaVersion + ".</p></body></html>");
    }
}
