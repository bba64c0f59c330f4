/*
 * Stand-in for the SDK's server, on loopback: the parkway config server (GET /park/parkway/<env>.json
 * and <env>_report.json), the SDK server (the /v2/api/sdk/... paths of
 * com.galnotra.sdk.common.constant.HttpsConstants.CMD_FILE_MAP plus the account user-info path) and
 * the ipv6 service. It computes every answer from the request and from what it keeps (ServerState).
 * Every request is printed on one line ("[localserver] POST /path -> 200"), and so is every verify
 * code it sends ("[localserver] verify code <account> <code>"), so a run or a test can read them.
 *
 * Tests: new LocalSdkServer().start(0) binds 127.0.0.1 on a free port; stop() ends it.
 * Start command: java localserver.LocalSdkServer [port] (18090 by default).
 */
package localserver;

import com.galnotra.sdk.common.constant.HttpsConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LocalSdkServer {
    public static final int DEFAULT_PORT = 18090;
    public static final String DEFAULT_ENV_ID = "10001";

    public static final String PATH_ACCOUNT_USER = "/v2/api/sdk/account/user";
    public static final String PATH_LOGOUT = "/v2/api/sdk/account/logout";
    public static final String PATH_AGREEMENT_ACCEPT = "/v2/api/sdk/compliance/user_agreement/accept";
    public static final String PARKWAY_PREFIX = "/park/parkway/";
    public static final String AGREEMENT_PAGE_PREFIX = "/agreement/";

    private final ServerState state = new ServerState();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final PrintStream log;
    private HttpServer server;
    private ExecutorService executor;

    public LocalSdkServer() {
        this(System.out);
    }

    public LocalSdkServer(PrintStream log) {
        this.log = log;
        state.addEnv(DEFAULT_ENV_ID, "1001", "1001", "com.solravik.igame");
        route(cmd(1), new LoginRoute());
        route(cmd(8), new LoginRoute());
        route(cmd(7), new BindRoute());
        route(cmd(306), new SendCodeRoute());
        route(cmd(614), new SendCodeRoute());
        route(cmd(307), new VerifyCodeRoute());
        route(cmd(305), new CheckAccountRoute());
        for (int c : new int[]{330, 331, 335}) route(cmd(c), new PasswordRoute());
        route(cmd(324), new Ipv6Route());
        route(cmd(334), new DeviceRegisteredRoute());
        route(cmd(610), new UserAgreementRoute());
        route(cmd(300), new IdentifyRoute());
        route(cmd(301), new HeartBeatRoute());
        route(PATH_AGREEMENT_ACCEPT, new UserAgreementRoute());
        route(PATH_ACCOUNT_USER, new UserInfoRoute());
        route(PATH_LOGOUT, new LogoutRoute());
        route(PARKWAY_PREFIX, new ParkwayRoute());
        route(AGREEMENT_PAGE_PREFIX, new AgreementPageRoute());
        route(ForumRoute.PREFIX, new ForumRoute());
        route(DeviceScoreRoute.PATH, new DeviceScoreRoute());
        route(CustomDataRoute.PATH, new CustomDataRoute());
        route(cmd(333), new LabRoute());
        route(cmd(322), new MobileScoreRoute());
        route(FauRoute.PREFIX, new FauRoute());
        route(VipRedPointRoute.PATH, new VipRedPointRoute());
        route(PspRoute.PREFIX, new PspRoute());
        route(ScanLoginRoute.PAGE, new ScanLoginRoute()).route(ScanLoginRoute.CONFIRM, new ScanLoginRoute());
        PayRoute pay = new PayRoute();
        route(PayRoute.GOOGLE_ORDER, pay).route(PayRoute.GOOGLE_CONFIRM, pay).route(PayRoute.CASHIER_API, pay).route(PayRoute.CASHIER_PAGE, pay);
        new SlsRoute().register(this);
        route(OssRoute.PREFIX, new OssRoute());
        ThirdAuthRoute.addTo(this);
    }

    /** The path the SDK sends a cmd to. */
    public static String cmd(int cmd) {
        return HttpsConstants.CMD_FILE_MAP.get(cmd);
    }

    /** Adds (or replaces) the handler of a path; a path ending in "/" takes every path under it. */
    public final LocalSdkServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    public ServerState state() {
        return state;
    }

    /** Binds 127.0.0.1 on port (0: a free one) and starts answering. */
    public synchronized LocalSdkServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        print("listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
            print("stopped");
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the address the parkway config hands out as the SDK's hosts. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    void print(String line) {
        log.println("[localserver] " + line);
        log.flush();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody(),
                    exchange.getRemoteAddress().getAddress().getHostAddress(), exchange.getRequestHeaders());
            Route route = find(path);
            reply = route == null ? Reply.notFound(path) : route.handle(request, state, this);
        } catch (Exception e) {
            print("error on " + path + ": " + e);
            reply = Reply.error(ServerError.BAD_PARAMS);
        }
        print(exchange.getRequestMethod() + " " + path + " -> " + reply.status + " " + abbreviate(reply.body));
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static String abbreviate(String body) {
        return body.length() > 300 ? body.substring(0, 300) + "..." : body;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalSdkServer server = new LocalSdkServer().start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
