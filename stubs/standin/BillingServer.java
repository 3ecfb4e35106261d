// Stands in for BeePay's billing service (https://payservice.example/index.php?r=...). It reads the
// JSON object BeePayJSONParser posts in the multipart field "data" and answers unpaid: the payment
// methods of stubs/data/beepay.json are listed, codes are "sent", every bill is refused (a card
// payment gets a page that never completes), nobody is subscribed.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

final class BillingServer implements HttpHandler {

    private final JsonNode methods;

    BillingServer() throws IOException {
        methods = StandInServers.JSON.readTree(new File(StandInServers.DATA, "beepay.json")).get("methods");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/pay/card")) {
            StandInServers.html(exchange, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Card payment"
                    + "</title></head><body><h1>Card payment</h1><p>This billing service takes no card payments:"
                    + " the payment stays open.</p></body></html>");
        } else if (path.equals("/index.php")) {
            Map<String, String> params = StandInServers.params(exchange);
            StandInServers.json(exchange, 200, answer(String.valueOf(params.get("r")).toLowerCase(),
                    params.get("data"), StandInServers.base(exchange)));
        } else {
            StandInServers.json(exchange, 404, status(0, "Not found"));
        }
    }

    private Object answer(String route, String data, String base) {
        JsonNode request;
        try {
            request = StandInServers.JSON.readTree(data == null ? "" : data);
        } catch (IOException e) {
            request = null;
        }
        // Error statuses of BeePayUtility's table.
        if (request == null || !request.isObject()) {
            return status(2, "Missing data");
        }
        if (missing(request, "application")) {
            return status(3, "Missing application ID");
        }
        if (!route.equals("api/available") && !route.equals("pay/updatemobibeesudid")) {
            if (missing(request, "id")) {
                return status(4, "Missing unique user ID");
            }
            if (missing(request, "feature")) {
                return status(5, "Missing feature ID");
            }
        }
        switch (route) {
            case "api/available":
                return methods;
            case "api/requestvc":
                return status(1, "A verification code was sent to " + request.path("msisdn").asText());
            case "api/bill":
                JsonNode method = method(request.path("method").asText());
                if (method != null && method.get("type").asInt() == 5) {
                    ObjectNode redirect = status(1, "Continue the payment on the card page");
                    redirect.putObject("params").put("redirect", base + "/pay/card?method=" + method.get("id").asText());
                    return redirect;
                }
                return status(0, "The payment was refused: the balance is not enough");
            case "api/pendingmo":
                return status(1, "Send " + request.path("message").asText() + " to " + request.path("shortcode").asText());
            case "api/subscription":
                return status(0, "Not subscribed");
            case "api/unsubscribe":
                return status(0, "No subscription to cancel");
            case "pay/updatemobibeesudid":
                return status(1, "Accepted");
            default:
                return status(0, "Unknown route " + route);
        }
    }

    private JsonNode method(String id) {
        for (JsonNode method : methods) {
            if (method.get("id").asText().equals(id)) {
                return method;
            }
        }
        return null;
    }

    private static boolean missing(JsonNode request, String key) {
        String value = request.path(key).asText("");
        return value.isEmpty() || value.equals("null");
    }

    private static ObjectNode status(int status, String message) {
        return StandInServers.JSON.createObjectNode().put("status", status).put("msg", message);
    }
}
