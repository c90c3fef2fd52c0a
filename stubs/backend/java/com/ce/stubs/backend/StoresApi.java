/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stores and menus: stores near a point (sorted by distance, paged), a store's detail, its order
 * availability (times for the next days, ASAP, off days) and delivery radius; the catalogs of a
 * store, the cached catalogs with their checksum header, and a group with its child elements;
 * the menu's images (the seed's images folder) with their Last-Modified header.
 */
final class StoresApi {

    private static final String API = "/incentivio-mobile-api";
    /** When the seed's images were last changed. */
    private static final String SEED_IMAGES_TIME = "2024-01-01T00:00:00";
    private static final String[] DAYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

    private final State state;

    StoresApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", API + "/locations", this::locations);
        router.add("GET", API + "/stores", this::locations);
        router.add("GET", API + "/locationsdetail/{storeId}", this::detail);
        router.add("POST", API + "/locations/{storeId}/orderavailability", this::availability);
        router.add("GET", API + "/locations/{storeId}/withindeliveryradius", this::withinRadius);
        router.add("GET", API + "/catalogs", this::catalogs);
        router.add("GET", API + "/cachedcatalogs", this::cachedCatalogs);
        router.add("GET", API + "/groups/{groupId}", this::group);
        router.add("GET", "/images/{name}", this::image);
    }

    // ---- stores ----

    private Object locations(Router.Call call) {
        state.requireClientHeader(call);
        final double latitude = parse(call.query("latitude"), "latitude");
        final double longitude = parse(call.query("longitude"), "longitude");
        double radius = call.query("radius") == null ? Double.MAX_VALUE : parse(call.query("radius"), "radius");
        boolean catering = "true".equalsIgnoreCase(call.query("iscatering"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode store : State.list(state.stores)) {
            double distance = distance(latitude, longitude, store.path("latitude").asDouble(), store.path("longitude").asDouble());
            if (distance > radius || (catering && !store.path("catering").asBoolean())) {
                continue;
            }
            ObjectNode copy = store.deepCopy();
            copy.put("distance", Math.round(distance));
            found.add(copy);
        }
        Collections.sort(found, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return Double.compare(a.path("distance").asDouble(), b.path("distance").asDouble());
            }
        });
        return State.page(found, "stores", call.queryInt("count", 20), call.queryInt("page", 0));
    }

    private static double parse(String value, String name) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            throw ApiError.badRequest("INVALID_PARAMETER", "Parameter " + name + " is not a number: " + value);
        }
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object detail(Router.Call call) {
        state.requireClientHeader(call);
        return state.requireStore(call.var("storeId"));
    }

    private Object withinRadius(Router.Call call) {
        ObjectNode store = state.requireStore(call.var("storeId"));
        return withinRadius(store, parse(call.query("lat"), "lat"), parse(call.query("lon"), "lon"));
    }

    static boolean withinRadius(ObjectNode store, double lat, double lon) {
        return store.path("deliveryOrdersAccepted").asBoolean()
                && distance(store.path("latitude").asDouble(), store.path("longitude").asDouble(), lat, lon)
                <= store.path("deliveryRadius").asDouble();
    }

    // ---- availability ----

    private Object availability(Router.Call call) {
        ObjectNode store = state.requireStore(call.var("storeId"));
        JsonNode request = call.json();
        String presetId = State.text(request, "presetOrderId");
        if (!State.isEmpty(presetId)) {
            JsonNode preset = null;
            for (JsonNode candidate : State.arr(state.seed, "presetOrders")) {
                if (candidate.path("presetOrderConfigId").asText().equals(presetId)) {
                    preset = candidate;
                }
            }
            if (preset == null) {
                throw ApiError.notFound("PRESETORDER_NOT_FOUND", "No easy order " + presetId);
            }
            if (!preset.path("locationId").asText().equals(store.path("storeId").asText())) {
                throw ApiError.badRequest("PRESETORDER_CONFIG_MISMATCH", "This easy order belongs to another location.");
            }
        }
        String orderId = State.text(request, "orderId");
        if (!State.isEmpty(orderId) && !state.orders.containsKey(orderId)) {
            throw ApiError.notFound("ORDER_NOT_FOUND", "No order " + orderId);
        }
        JsonNode address = request.path("address");
        boolean within = address.isObject() && address.path("lat").asDouble() != 0
                && withinRadius(store, address.path("lat").asDouble(), address.path("lon").asDouble());
        ObjectNode response = State.obj();
        fill(response, store, "pickup", "Pickup", store.path("pickupOrdersAccepted").asBoolean());
        // Delivery availability is the store's; the address is answered by withinDeliveryDistance.
        fill(response, store, "delivery", "Delivery", store.path("deliveryOrdersAccepted").asBoolean());
        response.put("withinDeliveryDistance", within);
        return response;
    }

    /** Puts {type}Available, {type}AsapAvailable, {type}AvailableTimes, firstAvailable{Type}Time, {type}OffDays. */
    private void fill(ObjectNode response, ObjectNode store, String type, String typeName, boolean accepted) {
        ObjectNode times = State.obj();
        String first = null;
        long now = state.now();
        long earliest = now + store.path(type + "ProcessingTime").asLong(0) * 60000;
        int interval = Math.max(1, store.path(type + "AvailabilityInterval").asInt(15));
        int days = state.settings.path("availabilityDays").asInt(3);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        boolean asap = isOpen(store, type, earliest);
        for (int d = 0; d < days && accepted; d++) {
            ArrayNode dayTimes = State.arr();
            String dayName = DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
            for (JsonNode slot : slots(store, type, dayName)) {
                long start = at(day, slot.path("startTime").asText());
                long end = at(day, slot.path("endTime").asText());
                for (long t = start; t <= end; t += interval * 60000L) {
                    if (t >= earliest) {
                        dayTimes.add(timeFormat.format(new Date(t)));
                        if (first == null) {
                            first = State.formatTime(t);
                        }
                    }
                }
            }
            if (dayTimes.size() > 0) {
                times.set(dayFormat.format(day.getTime()), dayTimes);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        ArrayNode offDays = State.arr();
        for (String dayName : DAYS) {
            if (slots(store, type, dayName).isEmpty()) {
                offDays.add(dayName);
            }
        }
        response.put(type + "Available", accepted && times.size() > 0);
        response.put(type + "AsapAvailable", accepted && asap && store.path(type + "AsapSupported").asBoolean());
        response.set(type + "AvailableTimes", times);
        response.put("firstAvailable" + typeName + "Time", first);
        response.set(type + "OffDays", offDays);
    }

    static List<JsonNode> slots(ObjectNode store, String type, String dayName) {
        List<JsonNode> slots = new ArrayList<>();
        for (JsonNode hours : store.path(type + "OrderHours")) {
            if (hours.path("dayOfWeek").asText().equalsIgnoreCase(dayName)) {
                for (JsonNode slot : hours.path("timeSlots")) {
                    slots.add(slot);
                }
            }
        }
        return slots;
    }

    /** The time of day "HH:mm:ss" on the given day, in milliseconds. */
    static long at(Calendar day, String time) {
        String[] parts = time.split(":");
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    /** Tells whether the store takes orders of the type for the given time. */
    static boolean isOpen(ObjectNode store, String type, long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        for (JsonNode slot : slots(store, type, DAYS[day.get(Calendar.DAY_OF_WEEK) - 1])) {
            if (at(day, slot.path("startTime").asText()) <= time && time <= at(day, slot.path("endTime").asText())) {
                return true;
            }
        }
        return false;
    }

    // ---- menus ----

    private List<ObjectNode> catalogsOf(String storeIds) {
        List<String> wanted = storeIds == null || "*".equals(storeIds) ? null : Arrays.asList(storeIds.split(","));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode catalog : State.list(state.catalogs)) {
            boolean matches = wanted == null;
            for (JsonNode storeId : catalog.path("storeIds")) {
                matches |= "*".equals(storeId.asText()) || wanted.contains(storeId.asText());
            }
            if (matches) {
                found.add(catalog);
            }
        }
        Collections.sort(found, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return a.path("displayRank").asInt() - b.path("displayRank").asInt();
            }
        });
        return found;
    }

    private Object catalogs(Router.Call call) {
        checkClient(call.query("clientId"));
        String storeIds = call.query("storeIds");
        if (storeIds != null && !"*".equals(storeIds)) {
            for (String storeId : storeIds.split(",")) {
                state.requireStore(storeId);
            }
        }
        return catalogsOf(storeIds);
    }

    private Object cachedCatalogs(Router.Call call) throws Exception {
        checkClient(call.query("clientId"));
        String storeId = call.query("storeId");
        state.requireStore(storeId);
        ArrayNode body = State.arr();
        body.addAll(catalogsOf(storeId));
        byte[] json = State.MAPPER.writeValueAsBytes(body);
        StringBuilder checksum = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(json)) {
            checksum.append(String.format("%02x", b));
        }
        return new Router.Reply(200, body).header("incentivio-catalog-checksum", checksum.toString());
    }

    private void checkClient(String clientId) {
        if (clientId != null && state.client(clientId) == null) {
            throw ApiError.badRequest("INVALID_CLIENT", "Unknown client id: " + clientId);
        }
    }

    private Object group(Router.Call call) {
        ObjectNode group = state.groups.get(call.var("groupId"));
        if (group == null) {
            throw ApiError.notFound("GROUP_NOT_FOUND", "No menu group " + call.var("groupId"));
        }
        if ("false".equalsIgnoreCase(call.query("includeChildElements"))) {
            return State.without(group, "items", "subGroups");
        }
        return group;
    }

    // ---- images ----

    private Object image(Router.Call call) throws IOException {
        String name = call.var("name");
        if (!state.images.containsKey(name)) {
            try (InputStream in = StoresApi.class.getResourceAsStream("/images/" + name)) {
                if (in == null) {
                    throw ApiError.notFound("IMAGE_NOT_FOUND", "No image " + name);
                }
                state.putImage(name, in.readAllBytes(), State.parseTime(SEED_IMAGES_TIME));
            }
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new Router.Reply(200, state.images.get(name))
                .header("Content-Type", name.endsWith(".gif") ? "image/gif" : "image/png")
                .header("Last-Modified", httpDate.format(new Date(state.imageTimes.get(name))));
    }
}
