/*
 * Replacement product server (a stand-in for the product's own server, which is not available):
 * answers the app's endpoints under /backend/view/ from the data in ServerData, over plain HTTP on
 * this machine. Start it with `java server.ProductServer [port]` (default 18080) or, from a test,
 * ProductServer.start(0); point the app at it with ServerPreferences.setServer(server.getAddress())
 * or the system property enginestable.server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String ROOT = "/backend/view/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerData data;

    private ProductServer(HttpServer http, ExecutorService executor, ServerData data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static ProductServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        ProductServer server = new ProductServer(http, executor, new ServerData());
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address the app's server setting takes. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public ServerData data() {
        return data;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(ROOT)) {
                Http.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.substring(ROOT.length());
            Map<String, String> query = Http.parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = Http.readBody(exchange);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

            if (route.isEmpty()) {
                Http.send(exchange, 200, "application/json", Http.json(data.serversInformation()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = binary(route, query);
            if (bytes != null) {
                Http.send(exchange, 200, route.endsWith("downloadPackage.php") ? "application/zip" : "image/png", bytes);
                return;
            }
            Object reply;
            if (isUpload(route)) {
                reply = upload(route, query, Http.fileFromMultipart(contentType, body));
            } else {
                Map<String, String> form = Http.parseForm(new String(body, StandardCharsets.UTF_8));
                form.putAll(query);
                reply = post(route, form);
            }
            if (reply == null) {
                sendError(exchange, 404, ServerData.NOT_FOUND, "Unknown endpoint " + route);
            } else {
                Http.send(exchange, 200, "application/json", Http.json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ServerData.ServerError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, "0x0000", e.toString());
        }
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        Map<String, Object> error = new java.util.LinkedHashMap<>();
        error.put("error_code", code);
        error.put("error_message", message);
        Http.send(exchange, status, "application/json", Http.json(error).getBytes(StandardCharsets.UTF_8));
    }

    private static String communityCategory(String route) {
        String[] parts = route.split("/");
        if (parts.length == 3 && parts[0].equals("community")) {
            switch (parts[1]) {
                case "feed":
                case "official":
                case "askhelp":
                case "bugreport":
                    return parts[1];
            }
        }
        return null;
    }

    private static String file(String route) {
        return route.substring(route.lastIndexOf('/') + 1);
    }

    private byte[] binary(String route, Map<String, String> query) throws ServerData.ServerError {
        String category = communityCategory(route);
        if (category != null && file(route).equals("getImage.php")) return data.communityImage(category, query);
        if (route.equals("packageStore/getPackImage.php")) return data.packImage(query);
        if (route.equals("packageStore/downloadPackage.php")) return data.packageFile(query);
        return null;
    }

    private static boolean isUpload(String route) {
        return route.endsWith("uploadImage.php") || route.endsWith("uploadPackage.php")
                || route.endsWith("uploadThumb.php") || route.equals("compiller/uploadAssets.php");
    }

    private Object upload(String route, Map<String, String> query, byte[] file) throws ServerData.ServerError {
        String category = communityCategory(route);
        if (category != null && file(route).equals("uploadImage.php")) return data.addPostImage(category, query, file);
        switch (route) {
            case "packageStore/merchant/uploadPackage.php": return data.uploadPackageFile(query, file);
            case "packageStore/merchant/uploadThumb.php": return data.uploadPackageThumb(query, file);
            case "packageStore/merchant/uploadImage.php": return data.uploadPackageImage(query, file);
            case "compiller/uploadAssets.php": return data.uploadBuildAssets(query, file);
            default: return null;
        }
    }

    private Object post(String route, Map<String, String> form) throws ServerData.ServerError {
        String category = communityCategory(route);
        if (category != null) {
            switch (file(route)) {
                case "get.php": return data.listPosts(category, form);
                case "post.php": return data.publishPost(category, form);
                case "like.php": return data.likePost(category, form);
                case "likeComment.php": return data.likeComment(category, form);
                case "getComments.php": return data.listComments(category, form);
                case "postComment.php": return data.postComment(category, form);
                default: return null;
            }
        }
        switch (route) {
            case "users/RegisterUser.php": return data.register(form);
            case "users/Login.php": return data.login(form);
            case "users/configs/get.php": return data.accountInfo(form);
            case "users/configs/addRewardCoins.php": return data.rewardCoins(form);
            case "users/configs/getProfile.php": return data.profile(form);
            case "users/configs/uploadStackTrace.php": return data.report("stacktrace", form);
            case "users/configs/uploadShaderError.php": return data.report("shader", form);
            case "users/statistic/addUsageTick.php": return data.usageTick(form);
            case "users/statistic/addOfflineTick.php": return data.offlineTick(form);
            case "packageStore/getHome.php": return data.home(form);
            case "packageStore/search.php": return data.search(form);
            case "packageStore/getPackInfo.php": return data.packInfo(form, true);
            case "packageStore/getPackInfoNotLogged.php": return data.packInfo(form, false);
            case "packageStore/getPackageImageList.php": return data.packImages(form);
            case "packageStore/buyPack.php": return data.buy(form, true);
            case "packageStore/buyPackNotLogged.php": return data.buy(form, false);
            case "packageStore/buyPackAccessUsage.php": return data.buyAccessUsage(form);
            case "packageStore/requestPurchase.php": return data.requestPurchase(form);
            case "packageStore/merchant/getCategories.php": return data.categories(form);
            case "packageStore/merchant/postPackage.php": return data.publishPackage(form);
            case "compiller/getBuildList.php": return data.buildList(form);
            case "compiller/getServersInformation.php": return data.serversInformation();
            case "compiller/requestCompilation.php": return data.requestBuild(form);
            default: return null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ProductServer server = start(port);
        System.out.println("Product server listening on " + server.getAddress());
    }
}
