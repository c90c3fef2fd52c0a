/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's in-memory data, loaded from the class path resource /backend-seed.json: clients,
 * users with their loyalty account, offers, messages, addresses and cards, stores, the menu, gift
 * cards and the app's configuration, plus the tokens and orders made while running and the menu
 * images served so far. Every handler runs under this object's lock.
 */
final class State {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

    final ObjectNode seed;
    final ObjectNode settings;
    final ArrayNode users;
    final ArrayNode stores;
    final ArrayNode catalogs;
    final ArrayNode giftCards;
    final Map<String, ObjectNode> groups = new HashMap<>();
    final Map<String, ObjectNode> items = new HashMap<>();
    final Map<String, ObjectNode> offers = new HashMap<>();
    final Map<String, ObjectNode> messages = new HashMap<>();
    final Map<String, ObjectNode> orders = new LinkedHashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Long> imageTimes = new HashMap<>();
    private long clockOffsetMillis;
    private int sequence = 1000;

    /** A signed-in session's token and the account it belongs to. */
    static final class Token {
        final String value;
        final String userId;
        final long expiresAt;
        String pairedToken;

        Token(String value, String userId, long expiresAt) {
            this.value = value;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private State(ObjectNode seed) {
        this.seed = seed;
        this.settings = obj(seed, "settings");
        this.users = arr(seed, "users");
        this.stores = arr(seed, "stores");
        this.catalogs = arr(seed, "catalogs");
        this.giftCards = arr(seed, "giftCards");
        for (JsonNode catalog : catalogs) {
            normalizeDisplayInfo((ObjectNode) catalog);
            for (JsonNode group : catalog.path("groups")) {
                indexGroup((ObjectNode) group, catalog.path("catalogId").asText());
            }
        }
        for (JsonNode offer : arr(seed, "offers")) {
            offers.put(offer.path("offerId").asText(), (ObjectNode) offer);
        }
        for (JsonNode message : arr(seed, "messages")) {
            messages.put(message.path("messageId").asText(), (ObjectNode) message);
        }
    }

    /** Reads the seed file from the class path. */
    static State loadSeed() {
        try (InputStream in = State.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend-seed.json is not on the class path");
            }
            return new State((ObjectNode) MAPPER.readTree(in));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read /backend-seed.json", e);
        }
    }

    private void indexGroup(ObjectNode group, String catalogId) {
        normalizeDisplayInfo(group);
        arr(group, "items");
        arr(group, "subGroups");
        arr(group, "optionGroups");
        group.put("maxItemSelections", group.path("maxItemSelections").asInt());
        group.put("minItemSelections", group.path("minItemSelections").asInt());
        group.put("inheritParentOptions", group.path("inheritParentOptions").asBoolean());
        group.put("selectionMandatory", group.path("selectionMandatory").asBoolean());
        group.put("displayRank", group.path("displayRank").asInt());
        obj(group, "extendedAttributes");
        ObjectNode setting = obj(group, "optionGroupSetting");
        setting.put("inheritGroupSettings", setting.path("inheritGroupSettings").asBoolean());
        setting.put("minItemSelections", setting.path("minItemSelections").asInt(group.path("minItemSelections").asInt()));
        setting.put("maxItemSelections", setting.path("maxItemSelections").asInt(group.path("maxItemSelections").asInt()));
        groups.put(group.path("groupId").asText(), group);
        for (JsonNode item : group.path("items")) {
            indexItem((ObjectNode) item, catalogId);
        }
        for (JsonNode subGroup : group.path("subGroups")) {
            indexGroup((ObjectNode) subGroup, catalogId);
        }
        for (JsonNode optionGroup : group.path("optionGroups")) {
            indexGroup((ObjectNode) optionGroup, catalogId);
        }
    }

    private void indexItem(ObjectNode item, String catalogId) {
        if (!items.containsKey(item.path("itemId").asText())) {
            items.put(item.path("itemId").asText(), item);
        }
        item.put("catalogId", catalogId);
        normalizeDisplayInfo(item);
        item.put("externalId", item.path("externalId").asText(item.path("itemId").asText()));
        item.put("price", item.path("price").asLong());
        item.put("minItemSelections", item.path("minItemSelections").asInt());
        item.put("maxItemSelections", item.path("maxItemSelections").asInt());
        item.put("defaultModifier", item.path("defaultModifier").asBoolean());
        item.put("lockedModifier", item.path("lockedModifier").asBoolean());
        item.put("inheritParentOptions", item.path("inheritParentOptions").asBoolean());
        arr(item, "optionGroups");
        if (!item.has("orderingChannels")) {
            item.putArray("orderingChannels").add("MOBILE");
        }
        obj(item, "extendedAttributes");
        for (JsonNode optionGroup : item.path("optionGroups")) {
            indexGroup((ObjectNode) optionGroup, catalogId);
        }
    }

    /** Fills the menu's display info with the fields the app reads, empty where the seed leaves them out. */
    private static void normalizeDisplayInfo(ObjectNode node) {
        for (JsonNode displayInfo : arr(node, "displayInfo")) {
            ObjectNode info = (ObjectNode) displayInfo;
            info.put("shortDescription", info.path("shortDescription").asText(""));
            info.put("longDescription", info.path("longDescription").asText(""));
            arr(info, "smallImage");
            arr(info, "mediumImage");
        }
    }

    /** Keeps a menu image with the time it was last changed. */
    void putImage(String name, byte[] image, long changedAt) {
        images.put(name, image);
        imageTimes.put(name, changedAt);
    }

    // ---- time and ids ----

    long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    void advanceClock(long millis) {
        clockOffsetMillis += millis;
    }

    String nowText() {
        return formatTime(now());
    }

    static String formatTime(long millis) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date(millis));
    }

    /** Parses "yyyy-MM-dd'T'HH:mm:ss" (or its first 19 characters); -1 when it cannot. */
    static long parseTime(String text) {
        if (text == null || text.length() < 19) {
            return -1;
        }
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(text.substring(0, 19)).getTime();
        } catch (java.text.ParseException e) {
            return -1;
        }
    }

    String newId(String prefix) {
        return prefix + "-" + (++sequence);
    }

    int nextNumber() {
        return ++sequence;
    }

    static String randomToken() {
        return UUID.randomUUID().toString();
    }

    // ---- clients, users and tokens ----

    ObjectNode client(String clientId) {
        for (JsonNode client : arr(seed, "clients")) {
            if (client.path("clientId").asText().equals(clientId)) {
                return (ObjectNode) client;
            }
        }
        return null;
    }

    /** Checks the CLIENTID header (any case of the name) when the SDK sends it. */
    void requireClientHeader(Router.Call call) {
        String clientId = call.header("CLIENTID");
        if (clientId == null || client(clientId) == null) {
            throw ApiError.badRequest("INVALID_CLIENT", "Unknown or missing client id: " + clientId);
        }
    }

    ObjectNode userByEmail(String email) {
        for (JsonNode user : users) {
            if (email != null && user.path("email").asText().equalsIgnoreCase(email.trim())) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    ObjectNode userById(String userId) {
        for (JsonNode user : users) {
            if (user.path("userId").asText().equals(userId)) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    /** Makes a new access token and a refresh token for the account. */
    Token issueTokens(String userId) {
        long now = now();
        Token access = new Token(randomToken(), userId, now + settings.path("accessTokenSeconds").asLong(3600) * 1000);
        Token refresh = new Token(randomToken(), userId, now + settings.path("refreshTokenSeconds").asLong(2592000) * 1000);
        access.pairedToken = refresh.value;
        refresh.pairedToken = access.value;
        accessTokens.put(access.value, access);
        refreshTokens.put(refresh.value, refresh);
        return access;
    }

    /** The signed-in user of a call, or null when it sends no Bearer token. Bad tokens fail. */
    ObjectNode optionalUser(Router.Call call) {
        String authorization = call.header("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        Token token = accessTokens.get(authorization.substring(7).trim());
        if (token == null || token.expiresAt <= now()) {
            throw ApiError.invalidToken();
        }
        ObjectNode user = userById(token.userId);
        if (user == null) {
            throw ApiError.invalidToken();
        }
        return user;
    }

    /** The signed-in user of a call; no token answers 401 "unauthorized". */
    ObjectNode requireUser(Router.Call call) {
        ObjectNode user = optionalUser(call);
        if (user == null) {
            throw ApiError.unauthorized();
        }
        return user;
    }

    /** The signed-in user, who must also be the one named in the path. */
    ObjectNode requireUser(Router.Call call, String userId) {
        ObjectNode user = requireUser(call);
        if (userId != null && !userId.equals(user.path("userId").asText())) {
            throw ApiError.unauthorized();
        }
        return user;
    }

    // ---- stores and menu ----

    ObjectNode store(String storeId) {
        for (JsonNode store : stores) {
            if (store.path("storeId").asText().equals(storeId)) {
                return (ObjectNode) store;
            }
        }
        return null;
    }

    ObjectNode requireStore(String storeId) {
        ObjectNode store = store(storeId);
        if (store == null) {
            throw ApiError.notFound("LOCATION_NOT_FOUND", "No location " + storeId);
        }
        return store;
    }

    // ---- money, in thousandths of the currency unit ----

    static double display(long thousandths) {
        return thousandths / 1000.0;
    }

    /** Formats an amount in thousandths as currency units with two decimals, e.g. "25.00". */
    static String money(long thousandths) {
        return String.format(Locale.US, "%.2f", thousandths / 1000.0);
    }

    // ---- JSON helpers ----

    static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    /** The object under a field, made empty when missing. */
    static ObjectNode obj(ObjectNode parent, String field) {
        JsonNode node = parent.get(field);
        if (node instanceof ObjectNode) {
            return (ObjectNode) node;
        }
        return parent.putObject(field);
    }

    /** The array under a field, made empty when missing. */
    static ArrayNode arr(ObjectNode parent, String field) {
        JsonNode node = parent.get(field);
        if (node instanceof ArrayNode) {
            return (ArrayNode) node;
        }
        return parent.putArray(field);
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A copy of the object without the named fields. */
    static ObjectNode without(JsonNode node, String... fields) {
        ObjectNode copy = node.deepCopy();
        copy.remove(java.util.Arrays.asList(fields));
        return copy;
    }

    /** One page of a list: {listField: [...], "paging": {count, currentPage, totalPages}}. */
    static ObjectNode page(List<? extends JsonNode> all, String listField, int count, int page) {
        if (count <= 0) {
            count = all.isEmpty() ? 1 : all.size();
        }
        ObjectNode result = obj();
        ArrayNode list = result.putArray(listField);
        for (int i = page * count; i >= 0 && i < all.size() && i < (page + 1) * count; i++) {
            list.add(all.get(i));
        }
        ObjectNode paging = result.putObject("paging");
        paging.put("count", count);
        paging.put("currentPage", page);
        paging.put("totalPages", (all.size() + count - 1) / count);
        paging.put("totalCount", all.size());
        return result;
    }

    static List<ObjectNode> list(JsonNode array) {
        List<ObjectNode> list = new ArrayList<>();
        for (Iterator<JsonNode> it = array.elements(); it.hasNext(); ) {
            JsonNode node = it.next();
            if (node instanceof ObjectNode) {
                list.add((ObjectNode) node);
            }
        }
        return list;
    }
}
