/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches each request to a route by method and path template ("/orders/{order_id}"), runs its
 * handler under the state's lock and writes the answer: JSON for an object, nothing for null, and
 * the {"code", "message"} body for an {@link ApiError}. A POST with the header
 * X-HTTP-Method-Override: PATCH counts as a PATCH.
 */
final class Router implements HttpHandler {

    /** One endpoint's work. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.parts = template.substring(1).split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final State state;

    Router(State state) {
        this.state = state;
    }

    /** Adds an endpoint; the template starts with "/" and may hold {name} segments. */
    void add(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase();
            }
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> vars = new HashMap<>();
            Route route = match(method, path, vars);
            Object result;
            if (route == null) {
                result = new ApiError(404, "NOT_FOUND", "No endpoint " + method + " " + path);
            } else {
                Call call = new Call(method, path, vars, exchange);
                try {
                    synchronized (state) {
                        result = route.handler.handle(call);
                    }
                } catch (ApiError e) {
                    result = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new ApiError(500, "INTERNAL_ERROR", String.valueOf(e));
                }
            }
            write(exchange, result);
        } finally {
            exchange.close();
        }
    }

    private Route match(String method, String path, Map<String, String> vars) {
        String[] parts = path.substring(1).split("/");
        Route best = null;
        int bestLiterals = -1;
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != parts.length) {
                continue;
            }
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (route.parts[i].startsWith("{")) {
                    continue;
                }
                ok = route.parts[i].equals(parts[i]);
                literals++;
            }
            if (ok && literals > bestLiterals) {
                best = route;
                bestLiterals = literals;
            }
        }
        if (best != null) {
            for (int i = 0; i < parts.length; i++) {
                if (best.parts[i].startsWith("{")) {
                    vars.put(best.parts[i].substring(1, best.parts[i].length() - 1), decode(parts[i]));
                }
            }
        }
        return best;
    }

    private static void write(HttpExchange exchange, Object result) throws IOException {
        int status = 200;
        Object body = result;
        if (result instanceof ApiError) {
            ApiError error = (ApiError) result;
            status = error.status;
            Map<String, String> errorBody = new LinkedHashMap<>();
            errorBody.put("code", error.code);
            errorBody.put("message", error.getMessage());
            body = errorBody;
        } else if (result instanceof Reply) {
            Reply reply = (Reply) result;
            status = reply.status;
            body = reply.body;
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
        }
        byte[] bytes;
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        } else if (body instanceof byte[]) {
            bytes = (byte[]) body;
        } else if (body instanceof String) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            bytes = ((String) body).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            bytes = State.MAPPER.writeValueAsBytes(body);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    /** An answer with its own status, headers or raw body. */
    static final class Reply {
        final int status;
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request: method, path variables, query, headers and body. */
    static final class Call {
        final String method;
        final String path;
        private final Map<String, String> vars;
        private final Map<String, List<String>> query = new HashMap<>();
        private final Headers headers;
        final byte[] body;

        Call(String method, String path, Map<String, String> vars, HttpExchange exchange) throws IOException {
            this.method = method;
            this.path = path;
            this.vars = vars;
            this.headers = exchange.getRequestHeaders();
            this.body = readAll(exchange.getRequestBody());
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                parsePairs(raw, query);
            }
        }

        String var(String name) {
            return vars.get(name);
        }

        /** The first value of a query parameter, or null. */
        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> queryAll(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        int queryInt(String name, int fallback) {
            String value = query(name);
            try {
                return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("INVALID_PARAMETER", "Parameter " + name + " is not a number: " + value);
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The body as JSON; an empty body reads as JSON null. */
        JsonNode json() {
            if (body.length == 0) {
                return NullNode.getInstance();
            }
            try {
                return State.MAPPER.readTree(body);
            } catch (IOException e) {
                throw ApiError.badRequest("MALFORMED_REQUEST", "The request body is not JSON: " + e.getMessage());
            }
        }

        /** The body as an x-www-form-urlencoded form. */
        Map<String, String> form() {
            Map<String, List<String>> pairs = new HashMap<>();
            parsePairs(new String(body, StandardCharsets.UTF_8), pairs);
            Map<String, String> form = new HashMap<>();
            for (Map.Entry<String, List<String>> pair : pairs.entrySet()) {
                form.put(pair.getKey(), pair.getValue().get(0));
            }
            return form;
        }

        private static void parsePairs(String text, Map<String, List<String>> into) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> values = into.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    into.put(key, values);
                }
                values.add(value);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
