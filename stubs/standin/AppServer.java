// Stands in for the app's web service (http://api.example/index.php?r=...): the theme and app
// catalog of stubs/data/catalog.json in pages, theme packages zipped from stubs/data/packages,
// device registration, the web store page, and the subscription routes, which answer unpaid:
// nobody is subscribed.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppServer implements HttpHandler {

    /** Items (themes, categories) in one page of a section. */
    static final int PAGE_SIZE = 12;

    private final JsonNode catalog;
    /** User ids given out by theme/user, by device udid. */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final AtomicInteger lastUserId = new AtomicInteger();

    AppServer() throws IOException {
        catalog = StandInServers.JSON.readTree(new File(StandInServers.DATA, "catalog.json"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            StandInServers.image(exchange);
        } else if (path.startsWith("/files/")) {
            themeZip(exchange, path.substring("/files/".length()));
        } else if (path.equals("/")) {
            StandInServers.html(exchange, storePage(StandInServers.base(exchange)));
        } else if (path.equals("/index.php")) {
            api(exchange, StandInServers.params(exchange));
        } else {
            StandInServers.json(exchange, 404, error("Not found"));
        }
    }

    private void api(HttpExchange exchange, Map<String, String> params) throws IOException {
        String base = StandInServers.base(exchange);
        String route = String.valueOf(params.get("r")).toLowerCase();
        int page = params.containsKey("page_num") ? Integer.parseInt(params.get("page_num")) : 1;
        Object answer;
        switch (route) {
            case "theme/getthemes":
                answer = themes(String.valueOf(params.get("sec_id")), page, base);
                break;
            case "app/getapp":
                answer = page(grouped(catalog.get("app_categories"), "apps", catalog.get("apps"), base), page);
                break;
            case "theme/getthemefile":
                answer = themeFile(params.get("theme_id"), base);
                break;
            case "theme/user":
                ObjectNode user = StandInServers.JSON.createObjectNode();
                user.put("user_id", users.computeIfAbsent(String.valueOf(params.get("udid")),
                        udid -> String.valueOf(lastUserId.incrementAndGet())));
                answer = user;
                break;
            case "subscription/checksubscription":
                ObjectNode check = error("No subscription found");
                check.put("user_id", params.get("user_id"));
                check.put("isSubscribed", "0");
                answer = check;
                break;
            case "subscription/subscribe":
                ObjectNode subscribe = StandInServers.JSON.createObjectNode();
                subscribe.put("transaction_id", UUID.randomUUID().toString());
                answer = subscribe;
                break;
            case "subscription/verifyreceipt":
                answer = StandInServers.JSON.createObjectNode().put("status", "failed");
                break;
            case "subscription/unsubscribe":
                answer = error("No subscription found");
                break;
            default:
                StandInServers.json(exchange, 404, error("Unknown route " + route));
                return;
        }
        StandInServers.json(exchange, 200, answer);
    }

    /** Sections by ThemeSectionType id: 1 latest, 2 top free, 3 top paid, 4 categories. */
    private ObjectNode themes(String section, int page, String base) {
        Comparator<JsonNode> downloads = Comparator.comparingInt(theme -> -theme.get("download_count").asInt());
        Predicate<JsonNode> free = theme -> theme.get("theme_price").asText().equals("0.00");
        List<JsonNode> themes = new ArrayList<>();
        catalog.get("themes").forEach(themes::add);
        switch (section) {
            case "1":
                themes.sort(Comparator.comparing((JsonNode theme) -> theme.get("date").asText()).reversed());
                break;
            case "2":
                themes.removeIf(free.negate());
                themes.sort(downloads);
                break;
            case "3":
                themes.removeIf(free);
                themes.sort(downloads);
                break;
            case "4":
                return page(grouped(catalog.get("theme_categories"), "themes", catalog.get("themes"), base), page);
            default:
                themes.clear();
        }
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode theme : themes) {
            items.add(item(theme, base));
        }
        return page(items, page);
    }

    /** Each category with the items (themes or apps) that carry its category_id. */
    private List<JsonNode> grouped(JsonNode categories, String key, JsonNode all, String base) {
        List<JsonNode> groups = new ArrayList<>();
        for (JsonNode category : categories) {
            ObjectNode group = category.deepCopy();
            ArrayNode items = group.putArray(key);
            for (JsonNode entry : all) {
                if (entry.get("category_id").equals(category.get("category_id"))) {
                    items.add(item(entry, base));
                }
            }
            groups.add(group);
        }
        return groups;
    }

    /** A catalog entry as the client reads it: image names become addresses on this server. */
    private JsonNode item(JsonNode entry, String base) {
        ObjectNode item = entry.deepCopy();
        item.remove(Arrays.asList("date", "package"));
        if (item.has("theme_id")) {
            item.put("category_name", categoryName(entry.get("category_id")));
        } else {
            item.remove("category_id");
        }
        ArrayNode shots = item.putArray("Screenshot");
        for (JsonNode shot : entry.get("Screenshot")) {
            shots.addObject().put("image", base + "/img/" + shot.asText());
        }
        item.put("icon", base + "/img/" + entry.get("icon").asText());
        item.put("cover", base + "/img/" + entry.get("Screenshot").get(0).asText());
        return item;
    }

    private String categoryName(JsonNode id) {
        for (JsonNode category : catalog.get("theme_categories")) {
            if (category.get("category_id").equals(id)) {
                return category.get("category_name").asText();
            }
        }
        return "";
    }

    private ObjectNode page(List<JsonNode> items, int page) {
        ObjectNode section = StandInServers.JSON.createObjectNode();
        ArrayNode data = section.putArray("data");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            data.add(items.get(i));
        }
        section.put("total_pages", String.valueOf((items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return section;
    }

    private ArrayNode themeFile(String themeId, String base) {
        ArrayNode files = StandInServers.JSON.createArrayNode();
        for (JsonNode theme : catalog.get("themes")) {
            if (theme.get("theme_id").asText().equals(themeId)) {
                files.addObject().put("theme_id", themeId)
                        .put("theme_file", base + "/files/" + theme.get("package").asText() + ".zip");
            }
        }
        return files;
    }

    /** Zips the package folder, itself the zip's one top folder holding file.json and images. */
    private void themeZip(HttpExchange exchange, String file) throws IOException {
        String name = file.replaceFirst("\\.zip$", "");
        File folder = new File(StandInServers.DATA, "packages/" + name);
        if (!name.matches("\\w+") || !folder.isDirectory()) {
            StandInServers.json(exchange, 404, error("No such theme file"));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File entry : files) {
                zip.putNextEntry(new ZipEntry(name + "/" + entry.getName()));
                zip.write(Files.readAllBytes(entry.toPath()));
                zip.closeEntry();
            }
        }
        StandInServers.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    /** The web store page (Constants.DOMAIN): the catalog as plain HTML. */
    private String storePage(String base) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Makook store</title></head><body><h1>Themes</h1>");
        for (JsonNode category : grouped(catalog.get("theme_categories"), "themes", catalog.get("themes"), base)) {
            page.append("<h2>").append(category.get("category_name").asText()).append("</h2><ul>");
            for (JsonNode theme : category.get("themes")) {
                page.append("<li><img src=\"").append(theme.get("icon").asText()).append("\" width=\"48\"> ")
                        .append(theme.get("theme_name").asText()).append(" - ")
                        .append(theme.get("theme_price").asText().equals("0.00") ? "Free" : "Premium").append("</li>");
            }
            page.append("</ul>");
        }
        page.append("<h1>Apps</h1>");
        for (JsonNode category : grouped(catalog.get("app_categories"), "apps", catalog.get("apps"), base)) {
            page.append("<h2>").append(category.get("category_name").asText()).append("</h2><ul>");
            for (JsonNode app : category.get("apps")) {
                page.append("<li><img src=\"").append(app.get("icon").asText()).append("\" width=\"48\"> ")
                        .append(app.get("app_name").asText()).append("</li>");
            }
            page.append("</ul>");
        }
        return page.append("</body></html>").toString();
    }

    private static ObjectNode error(String message) {
        return StandInServers.JSON.createObjectNode().put("error", 1).put("msg", message);
    }
}
