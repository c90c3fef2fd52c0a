/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Devices and configuration: push device register and unregister, the app compatibility check
 * by platform and SDK version, the web app config, the translated display messages, and the
 * external (delivery partner) links.
 */
final class ConfigApi {

    private static final String API = "/incentivio-mobile-api";

    private final State state;

    ConfigApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("PUT", API + "/devices/{deviceId}", this::registerDevice);
        router.add("DELETE", API + "/devices/{deviceId}", this::unregisterDevice);
        router.add("GET", API + "/appcompatibility", this::compatibility);
        router.add("GET", API + "/clients/{clientId}/webappconfig", this::appConfig);
        router.add("GET", API + "/appdisplaymessage/{clientId}", this::displayMessages);
        router.add("GET", API + "/externallinks", this::externalLinks);
    }

    private Object registerDevice(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        if (State.isEmpty(State.text(request, "deviceToken"))) {
            throw ApiError.badRequest("INVALID_DEVICE_TOKEN", "The device token is missing.");
        }
        ObjectNode devices = State.obj(user, "devices");
        ObjectNode device = devices.putObject(call.var("deviceId"));
        device.put("deviceToken", request.path("deviceToken").asText());
        device.put("deviceType", request.path("deviceType").asText("android"));
        device.put("registeredDate", state.nowText());
        return null;
    }

    private Object unregisterDevice(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        if (State.obj(user, "devices").remove(call.var("deviceId")) == null) {
            throw ApiError.notFound("DEVICE_NOT_FOUND", "No registered device " + call.var("deviceId"));
        }
        return null;
    }

    /** Compares the SDK version with the seeded minimum and recommended versions of the platform. */
    private Object compatibility(Router.Call call) {
        state.requireClientHeader(call);
        String platform = call.query("platform");
        JsonNode rules = state.seed.path("appCompatibility").path(String.valueOf(platform).toLowerCase());
        if (rules.isMissingNode()) {
            throw ApiError.badRequest("UNKNOWN_PLATFORM", "Unknown platform " + platform);
        }
        String version = String.valueOf(call.query("sdkversion"));
        ObjectNode response = State.obj();
        if (compare(version, rules.path("minimumVersion").asText("0")) < 0) {
            response.put("status", "UPGRADE_REQUIRED");
            response.put("message", rules.path("requiredMessage").asText());
        } else if (compare(version, rules.path("recommendedVersion").asText("0")) < 0) {
            response.put("status", "UPGRADE_RECOMMENDED");
            response.put("message", rules.path("recommendedMessage").asText());
        } else {
            response.put("status", "COMPATIBLE");
            response.put("message", "");
        }
        return response;
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] left = a.split("[^0-9]+");
        String[] right = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length && !left[i].isEmpty() ? Long.parseLong(left[i]) : 0;
            long r = i < right.length && !right[i].isEmpty() ? Long.parseLong(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private Object appConfig(Router.Call call) {
        if (state.client(call.var("clientId")) == null) {
            throw ApiError.notFound("CLIENT_NOT_FOUND", "Unknown client id: " + call.var("clientId"));
        }
        return state.seed.path("appConfig");
    }

    private Object displayMessages(Router.Call call) throws Exception {
        if (state.client(call.var("clientId")) == null) {
            throw ApiError.notFound("CLIENT_NOT_FOUND", "Unknown client id: " + call.var("clientId"));
        }
        ArrayNode messages = State.arr(state.seed, "displayMessages");
        String checksum = Integer.toHexString(State.MAPPER.writeValueAsString(messages).hashCode());
        return new Router.Reply(200, checksum.equals(call.query("checksum")) ? State.arr() : messages)
                .header("incentivio-checksum", checksum);
    }

    private Object externalLinks(Router.Call call) {
        state.requireClientHeader(call);
        String type = call.query("externalLinkType");
        ArrayNode links = State.arr();
        for (JsonNode link : State.arr(state.seed, "externalLinks")) {
            if (type == null || type.equalsIgnoreCase(link.path("externalLinkType").asText())) {
                links.add(State.without(link, "externalLinkType"));
            }
        }
        if (links.size() == 0) {
            throw ApiError.notFound("EXTERNAL_LINKS_NOT_FOUND", "No external links.");
        }
        ObjectNode response = State.obj();
        response.set("externalLinks", links);
        return response;
    }
}
