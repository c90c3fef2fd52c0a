/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

/**
 * Accounts and sessions: sign-up and access codes, OAuth tokens (password and refresh-token
 * grants), cookie login, logout, password change and reset, the user's details and profile
 * image, and the saved delivery addresses.
 */
final class AccountsApi {

    private static final String API = "/incentivio-mobile-api";
    private static final String[] PROFILE_FIELDS = {"userId", "firstName", "lastName", "email", "phoneNumber",
            "gender", "dateOfBirth", "baseLanguagePreference", "howAcquired", "extendedAttributes", "address",
            "profileImageUrl"};

    private final State state;

    AccountsApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", API + "/oauth/token", this::token);
        router.add("GET", API + "/oauth/logout", this::logout);
        router.add("POST", API + "/useraccounts", this::signUp);
        router.add("POST", "/incentivio-user-domain/clients/{clientId}/useraccounts", this::signUp);
        router.add("GET", API + "/useraccounts/accesscode", this::verifyAccessCode);
        router.add("POST", "/incentivio-user-api/clients/{clientId}/users/login", this::login);
        router.add("POST", API + "/useraccounts/{userId}/requestpwreset", this::requestPasswordReset);
        router.add("POST", API + "/useraccounts/updatepassword", this::updatePassword);
        router.add("GET", API + "/useraccounts", this::details);
        router.add("PUT", API + "/useraccounts", this::updateDetails);
        router.add("PATCH", API + "/useraccounts", this::patchDetails);
        router.add("POST", API + "/clients/{clientId}/media", this::uploadMedia);
        router.add("GET", API + "/media/{mediaId}", this::media);
        router.add("GET", API + "/deliveryaddresses", this::addresses);
        router.add("PUT", API + "/save/singledeliveryaddress", this::addAddress);
        router.add("PUT", API + "/save/multipledeliveryaddresses", this::saveAddresses);
        router.add("DELETE", API + "/deliveryaddresses/{addressId}", this::deleteAddress);
    }

    // ---- OAuth ----

    private Object token(Router.Call call) {
        ObjectNode client = basicClient(call.header("Authorization"));
        Map<String, String> form = call.form();
        String grantType = form.get("grant_type");
        State.Token access;
        if ("password".equals(grantType)) {
            ObjectNode user = state.userByEmail(form.get("username"));
            if (user == null || !user.path("password").asText().equals(form.get("password"))) {
                throw ApiError.badRequest("invalid_grant", "Bad credentials");
            }
            if (form.get("clientId") != null && !form.get("clientId").equals(client.path("clientId").asText())) {
                throw ApiError.badRequest("invalid_client", "The client id of the form does not match");
            }
            access = state.issueTokens(user.path("userId").asText());
        } else if ("refresh_token".equals(grantType)) {
            State.Token refresh = state.refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (refresh == null || refresh.expiresAt <= state.now()) {
                throw ApiError.invalidToken();
            }
            access = state.issueTokens(refresh.userId);
        } else {
            throw ApiError.badRequest("unsupported_grant_type", "Unsupported grant type: " + grantType);
        }
        ObjectNode body = State.obj();
        body.put("access_token", access.value);
        body.put("token_type", "bearer");
        body.put("refresh_token", access.pairedToken);
        body.put("expires_in", (access.expiresAt - state.now()) / 1000);
        body.put("scope", form.containsKey("scope") ? form.get("scope") : "read write");
        body.put("accountId", access.userId);
        return body;
    }

    /** Checks "Basic base64(clientId:clientSecret)" against the seeded clients. */
    private ObjectNode basicClient(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            throw ApiError.unauthorized();
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw ApiError.unauthorized();
        }
        int colon = decoded.indexOf(':');
        ObjectNode client = colon < 0 ? null : state.client(decoded.substring(0, colon));
        if (client == null || !client.path("clientSecret").asText().equals(decoded.substring(colon + 1))) {
            throw new ApiError(401, "invalid_client", "Bad client credentials");
        }
        return client;
    }

    private Object logout(Router.Call call) {
        state.requireUser(call);
        String value = call.header("Authorization").substring(7).trim();
        State.Token access = state.accessTokens.remove(value);
        if (access != null) {
            state.refreshTokens.remove(access.pairedToken);
        }
        return null;
    }

    // ---- sign-up, login, access codes ----

    private Object signUp(Router.Call call) {
        if (call.var("clientId") == null) {
            state.requireClientHeader(call);
        }
        JsonNode request = call.json();
        String email = State.text(request, "email");
        String password = State.text(request, "password");
        if (State.isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw ApiError.badRequest("INVALID_EMAIL", "Please enter a valid email address.");
        }
        if (password == null || password.length() < state.settings.path("minPasswordLength").asInt(6)) {
            throw ApiError.badRequest("INVALID_PASSWORD", "The password is too short.");
        }
        if (State.isEmpty(State.text(request, "firstName")) || State.isEmpty(State.text(request, "lastName"))) {
            throw ApiError.badRequest("INVALID_NAME", "Please enter your first and last name.");
        }
        if (state.userByEmail(email) != null) {
            throw ApiError.conflict("USER_ALREADY_EXISTS", "An account with this email address already exists.");
        }
        ObjectNode user = state.users.addObject();
        user.put("userId", state.newId("user"));
        for (String field : PROFILE_FIELDS) {
            if (request.hasNonNull(field) && !"userId".equals(field)) {
                user.set(field, request.get(field));
            }
        }
        user.put("email", email.trim());
        user.put("password", password);
        user.put("referralCode", State.text(request, "referralCode"));
        user.put("createdDate", state.nowText());
        boolean verified = state.settings.path("signUpVerified").asBoolean(true);
        user.put("verified", verified);
        ObjectNode loyalty = user.putObject("loyalty");
        loyalty.put("confirmedPoints", state.settings.path("signUpBonusPoints").asInt(0));
        loyalty.put("pendingPoints", 0);
        loyalty.put("createdDate", state.nowText());
        ArrayNode history = loyalty.putArray("history");
        if (loyalty.path("confirmedPoints").asInt() > 0) {
            ObjectNode entry = history.addObject();
            entry.put("originalPoints", loyalty.path("confirmedPoints").asText());
            entry.put("loyaltyTransactionStatus", "CONFIRMED");
            entry.put("transactionDate", state.nowText());
            entry.put("description", "Welcome bonus");
        }
        ObjectNode response = State.obj();
        response.put("userId", user.path("userId").asText());
        response.put("email", email.trim());
        response.put("verified", verified);
        return response;
    }

    private Object verifyAccessCode(Router.Call call) {
        state.requireClientHeader(call);
        String code = call.query("code");
        String date = call.query("date");
        for (JsonNode accessCode : State.arr(state.seed, "accessCodes")) {
            if (accessCode.path("code").asText().equalsIgnoreCase(String.valueOf(code))) {
                String day = date == null || date.length() < 10 ? state.nowText().substring(0, 10) : date.substring(0, 10);
                boolean valid = day.compareTo(accessCode.path("validFrom").asText("0000-00-00")) >= 0
                        && day.compareTo(accessCode.path("validTo").asText("9999-99-99")) <= 0;
                return String.valueOf(valid);
            }
        }
        throw ApiError.notFound("USER_ACCESS_CODE_NOT_FOUND", "The access code is not valid.");
    }

    private Object login(Router.Call call) {
        if (state.client(call.var("clientId")) == null) {
            throw ApiError.badRequest("INVALID_CLIENT", "Unknown client id: " + call.var("clientId"));
        }
        JsonNode request = call.json();
        String email = State.text(request, "email") != null ? State.text(request, "email") : State.text(request, "username");
        ObjectNode user = state.userByEmail(email);
        if (user == null || !user.path("password").asText().equals(State.text(request, "password"))) {
            throw new ApiError(401, "INVALID_CREDENTIALS", "The email address or password is not correct.");
        }
        ObjectNode body = profile(user);
        return new Router.Reply(200, body).header("Set-Cookie", "SESSION=" + State.randomToken() + "; Path=/; HttpOnly");
    }

    private Object requestPasswordReset(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.userByEmail(call.var("userId"));
        if (user == null) {
            throw ApiError.notFound("USER_NOT_FOUND", "No account uses this email address.");
        }
        user.put("passwordResetCode", State.randomToken().substring(0, 8));
        user.put("passwordResetRequested", state.nowText());
        return null;
    }

    private Object updatePassword(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        String current = State.text(request, "currentPassword");
        String next = State.text(request, "newPassword");
        if (current == null || !current.equals(user.path("password").asText())) {
            throw ApiError.badRequest("INVALID_CURRENT_PASSWORD", "The current password is not correct.");
        }
        if (next == null || next.length() < state.settings.path("minPasswordLength").asInt(6)) {
            throw ApiError.badRequest("INVALID_PASSWORD", "The new password is too short.");
        }
        if (next.equals(current)) {
            throw ApiError.badRequest("SAME_PASSWORD", "The new password must differ from the current one.");
        }
        user.put("password", next);
        return null;
    }

    // ---- user details ----

    private ObjectNode profile(ObjectNode user) {
        ObjectNode body = State.obj();
        for (String field : PROFILE_FIELDS) {
            if (user.has(field)) {
                body.set(field, user.get(field));
            }
        }
        if (!body.has("extendedAttributes")) {
            body.putObject("extendedAttributes");
        }
        return body;
    }

    private Object details(Router.Call call) {
        return profile(state.requireUser(call));
    }

    private Object updateDetails(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        String email = State.text(request, "email");
        if (email != null && !email.equalsIgnoreCase(user.path("email").asText())) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw ApiError.badRequest("INVALID_EMAIL", "Please enter a valid email address.");
            }
            if (state.userByEmail(email) != null) {
                throw ApiError.conflict("USER_ALREADY_EXISTS", "An account with this email address already exists.");
            }
        }
        for (String field : PROFILE_FIELDS) {
            if (request.hasNonNull(field) && !"userId".equals(field)) {
                user.set(field, request.get(field));
            }
        }
        return null;
    }

    /** Takes [{"op", "path", "value"}] (JSON patch) or plain objects whose fields are set. */
    private Object patchDetails(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        for (JsonNode change : call.json()) {
            if (change.has("path")) {
                String field = change.path("path").asText().replace("/", "");
                if (isProfileField(field)) {
                    user.set(field, change.get("value"));
                }
            } else {
                for (Iterator<Map.Entry<String, JsonNode>> it = change.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> field = it.next();
                    if (isProfileField(field.getKey())) {
                        user.set(field.getKey(), field.getValue());
                    }
                }
            }
        }
        return null;
    }

    private static boolean isProfileField(String field) {
        for (String name : PROFILE_FIELDS) {
            if (name.equals(field) && !"userId".equals(field) && !"email".equals(field)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the first part of a multipart upload and answers where it can be fetched. */
    private Object uploadMedia(Router.Call call) {
        state.requireUser(call);
        String contentType = String.valueOf(call.header("Content-Type"));
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw ApiError.badRequest("INVALID_UPLOAD", "Expected a multipart/form-data upload.");
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = start < 0 ? -1 : indexOf(body, delimiter, start);
        if (start < 0 || end < 0) {
            throw ApiError.badRequest("INVALID_UPLOAD", "The upload holds no file.");
        }
        byte[] file = java.util.Arrays.copyOfRange(body, start + 4, Math.max(start + 4, end - 2));
        String mediaId = state.newId("media");
        state.media.put(mediaId, file);
        ObjectNode response = State.obj();
        response.put("downloadUrl", "http://" + call.header("Host") + API + "/media/" + mediaId);
        response.put("objectType", call.header("object-type"));
        return response;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Object media(Router.Call call) {
        byte[] file = state.media.get(call.var("mediaId"));
        if (file == null) {
            throw ApiError.notFound("MEDIA_NOT_FOUND", "No such file.");
        }
        return new Router.Reply(200, file).header("Content-Type", "application/octet-stream");
    }

    // ---- delivery addresses ----

    private Object addresses(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        ObjectNode response = State.obj();
        response.set("deliveryAddressList", State.arr(user, "addresses"));
        return response;
    }

    private Object addAddress(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        JsonNode list = call.json().path("deliveryAddressList");
        if (list.size() == 0) {
            throw ApiError.badRequest("INVALID_ADDRESS", "No address to save.");
        }
        ArrayNode addresses = State.arr(user, "addresses");
        for (JsonNode address : list) {
            addresses.add(checkedAddress(address, state.newId("addr")));
        }
        return null;
    }

    private Object saveAddresses(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        ArrayNode saved = State.arr();
        for (JsonNode address : call.json().path("deliveryAddressList")) {
            String id = State.text(address, "addressId");
            saved.add(checkedAddress(address, State.isEmpty(id) ? state.newId("addr") : id));
        }
        user.set("addresses", saved);
        return null;
    }

    private static ObjectNode checkedAddress(JsonNode address, String addressId) {
        if (!address.isObject() || State.isEmpty(State.text(address, "street1"))) {
            throw ApiError.badRequest("INVALID_ADDRESS", "An address needs its street.");
        }
        ObjectNode copy = address.deepCopy();
        copy.put("addressId", addressId);
        return copy;
    }

    private Object deleteAddress(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        ArrayNode addresses = State.arr(user, "addresses");
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).path("addressId").asText().equals(call.var("addressId"))) {
                addresses.remove(i);
                return null;
            }
        }
        throw ApiError.notFound("ADDRESS_NOT_FOUND", "No saved address " + call.var("addressId"));
    }
}
