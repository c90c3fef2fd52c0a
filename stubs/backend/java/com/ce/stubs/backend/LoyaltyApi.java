/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loyalty and content: points balance, paged history, summary and the external (loyalty) id; the
 * user's in-app messages and their status; distributed offers and messages; offer lists (new,
 * saved, expired) and status updates; surveys and their answers; check-in codes; content given
 * for activities (shares, beacon check-ins); and the app's content, messages and offers lists.
 */
final class LoyaltyApi {

    private static final String API = "/incentivio-mobile-api";
    private static final String OFFERS = "/incentivio-offers-api/clients/{clientId}";
    private static final String CONNECT = "/incentivio-connect-api/clients/{clientId}";
    private static final Set<String> ACTIVE = new HashSet<>(Arrays.asList("DISTRIBUTED", "READ", "NEW", "SAVED", "DISTRIBUTED_SAVED"));

    private final State state;

    LoyaltyApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", API + "/loyaltyaccounts", this::balance);
        router.add("PUT", API + "/loyaltyaccounts", this::externalId);
        router.add("PUT", API + "/loyaltyaccounts/loyaltycard", this::loyaltyCard);
        router.add("GET", API + "/loyaltyaccounts/accounthistory", this::history);
        router.add("GET", API + "/loyaltypointssummary", this::summary);
        router.add("GET", CONNECT + "/users/{userId}/inappmessages", this::messages);
        router.add("PUT", CONNECT + "/merchants/{merchantId}/users/{userId}/updatemessagestatus", this::messageStatus);
        router.add("GET", CONNECT + "/messages/{messageId}", this::messageDetail);
        router.add("GET", API + "/distributedmessages/{messageId}", this::distributedMessage);
        router.add("POST", API + "/changedistributedmessagestatus", this::distributedMessageStatus);
        router.add("GET", OFFERS + "/users/{userId}/distributedoffers", this::offers);
        router.add("PUT", OFFERS + "/distrubutedoffers/changestatus", this::offerStatus);
        router.add("GET", API + "/distributedoffers/{distributedOfferId}", this::distributedOffer);
        router.add("POST", API + "/changedistributedofferstatus", this::distributedOfferStatus);
        router.add("POST", API + "/redeemofferbyid", this::redeemOffer);
        router.add("POST", API + "/processqrcode", this::redeemOffer);
        router.add("GET", API + "/surveys/{surveyId}", this::survey);
        router.add("PUT", API + "/surveys/{surveyId}/submitanswers", this::submitSurvey);
        router.add("POST", OFFERS + "/distributeactivitybasedcontent", this::checkIn);
        router.add("POST", API + "/getactivitybasedcontent", call -> activityContent(call, true, true));
        router.add("POST", API + "/getactivitybasedmessages", call -> activityContent(call, true, false));
        router.add("POST", API + "/getactivitybasedoffers", call -> activityContent(call, false, true));
        router.add("GET", API + "/appcontent", call -> appContent(call, true, true));
        router.add("GET", API + "/appmessages", call -> appContent(call, true, false));
        router.add("GET", API + "/appoffers", call -> appContent(call, false, true));
    }

    // ---- points ----

    private ObjectNode loyalty(ObjectNode user) {
        JsonNode loyalty = user.get("loyalty");
        if (!(loyalty instanceof ObjectNode) || !loyalty.has("createdDate")) {
            throw ApiError.notFound("LOYALTY_ACCOUNT_NOT_FOUND", "You have no loyalty account yet.");
        }
        return (ObjectNode) loyalty;
    }

    /** Adds (or, when negative, takes) confirmed points and records them in the history. */
    static void addPoints(State state, ObjectNode user, int points, String status, String description, String offerTitle) {
        ObjectNode loyalty = State.obj(user, "loyalty");
        loyalty.put("confirmedPoints", loyalty.path("confirmedPoints").asInt() + points);
        ObjectNode entry = State.arr(loyalty, "history").addObject();
        entry.put("originalPoints", String.valueOf(points));
        entry.put("loyaltyTransactionStatus", status);
        entry.put("transactionDate", state.nowText());
        entry.put("offerTitle", offerTitle);
        entry.put("description", description);
    }

    private Object balance(Router.Call call) {
        ObjectNode loyalty = loyalty(state.requireUser(call));
        ObjectNode body = State.obj();
        body.put("confirmedPoints", loyalty.path("confirmedPoints").asInt());
        body.put("pendingPoints", loyalty.path("pendingPoints").asInt());
        body.put("createdDate", loyalty.path("createdDate").asText());
        body.put("externalId", loyalty.path("externalId").asText(null));
        body.put("loyaltyCardId", loyalty.path("loyaltyCardId").asText(null));
        return body;
    }

    private Object externalId(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        ObjectNode loyalty = loyalty(user);
        String externalId = State.text(call.json(), "externalId");
        if (State.isEmpty(externalId) || !externalId.matches("[A-Za-z0-9-]{4,32}")) {
            throw ApiError.badRequest("INVALID_EXTERNAL_ID", "The loyalty id must be 4 to 32 letters or digits.");
        }
        for (JsonNode other : state.users) {
            if (other != user && externalId.equals(other.path("loyalty").path("externalId").asText())) {
                throw ApiError.conflict("EXTERNAL_ID_ALREADY_EXISTS", "This loyalty id is used by another account.");
            }
        }
        loyalty.put("externalId", externalId);
        return null;
    }

    private Object loyaltyCard(Router.Call call) {
        ObjectNode loyalty = loyalty(state.requireUser(call));
        String cardId = State.text(call.json(), "loyaltyCardId");
        if (State.isEmpty(cardId)) {
            throw ApiError.badRequest("INVALID_LOYALTY_CARD_ID", "The loyalty card id is missing.");
        }
        loyalty.put("loyaltyCardId", cardId);
        return null;
    }

    private Object history(Router.Call call) {
        ObjectNode loyalty = loyalty(state.requireUser(call));
        List<ObjectNode> entries = State.list(loyalty.path("history"));
        if (entries.isEmpty()) {
            throw ApiError.notFound("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND", "There is no points history yet.");
        }
        Collections.reverse(entries);
        return State.page(entries, "loyaltyHistories", call.queryInt("count", 20), call.queryInt("page", 0));
    }

    private Object summary(Router.Call call) {
        ObjectNode loyalty = loyalty(state.requireUser(call));
        long earned = 0;
        for (JsonNode entry : loyalty.path("history")) {
            earned += Math.max(0, entry.path("originalPoints").asLong());
        }
        ObjectNode body = State.obj();
        body.put("totalOriginalpoints", earned);
        return body;
    }

    // ---- messages ----

    /** The user's copy of a message, merged with the message's content. */
    private ObjectNode messageBody(JsonNode entry) {
        ObjectNode body = State.obj();
        JsonNode message = state.messages.get(entry.path("definitionId").asText());
        if (message != null) {
            body.setAll(State.without(message, "messageId"));
        }
        body.put("messageId", entry.path("messageId").asText());
        body.put("merchantId", state.settings.path("merchantId").asText());
        body.put("status", entry.path("status").asText());
        body.put("updatedDate", entry.path("updatedDate").asText());
        return body;
    }

    private ObjectNode userMessage(ObjectNode user, String messageId) {
        for (JsonNode entry : State.arr(user, "messages")) {
            if (entry.path("messageId").asText().equals(messageId)) {
                return (ObjectNode) entry;
            }
        }
        throw ApiError.notFound("MESSAGE_NOT_FOUND", "No message " + messageId);
    }

    /** Gives the user a message (once) and answers its body. */
    private ObjectNode giveMessage(ObjectNode user, String definitionId) {
        for (JsonNode entry : State.arr(user, "messages")) {
            if (entry.path("definitionId").asText().equals(definitionId)) {
                return messageBody(entry);
            }
        }
        ObjectNode entry = State.arr(user, "messages").addObject();
        entry.put("messageId", state.newId("dmsg"));
        entry.put("definitionId", definitionId);
        entry.put("status", "UNDELIVERED");
        entry.put("updatedDate", state.nowText());
        return messageBody(entry);
    }

    private Object messages(Router.Call call) {
        ObjectNode user = state.requireUser(call, call.var("userId"));
        List<String> statuses = call.queryAll("status");
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode entry : State.list(State.arr(user, "messages"))) {
            if (statuses.isEmpty() || statuses.contains(entry.path("status").asText())) {
                found.add(entry);
            }
        }
        Collections.sort(found, (a, b) -> b.path("updatedDate").asText().compareTo(a.path("updatedDate").asText()));
        ObjectNode page = State.page(found, "messages", call.queryInt("count", 5), call.queryInt("page", 0));
        ArrayNode bodies = State.arr();
        for (JsonNode entry : page.path("messages")) {
            if ("UNDELIVERED".equals(entry.path("status").asText())) {
                ((ObjectNode) entry).put("status", "DELIVERED");
            }
            bodies.add(messageBody(entry));
        }
        page.set("messages", bodies);
        return page;
    }

    private Object messageStatus(Router.Call call) {
        ObjectNode user = state.requireUser(call, call.var("userId"));
        JsonNode request = call.json();
        setMessageStatus(userMessage(user, String.valueOf(State.text(request, "messageId"))), State.text(request, "status"));
        return null;
    }

    private void setMessageStatus(ObjectNode entry, String status) {
        if (!Arrays.asList("READ", "DELETED", "DELIVERED", "UNDELIVERED").contains(status)) {
            throw ApiError.badRequest("INVALID_STATUS", "Unknown message status " + status);
        }
        entry.put("status", status);
        entry.put("updatedDate", state.nowText());
    }

    private Object messageDetail(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        return messageBody(userMessage(user, call.var("messageId")));
    }

    private Object distributedMessage(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        return messageBody(userMessage(user, call.var("messageId")));
    }

    private Object distributedMessageStatus(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        setMessageStatus(userMessage(user, String.valueOf(State.text(request, "distributedMessageId"))), State.text(request, "status"));
        return null;
    }

    // ---- offers ----

    static ObjectNode findOffer(ObjectNode user, String distributedOfferId) {
        for (JsonNode entry : State.arr(user, "offers")) {
            if (entry.path("distributedOfferId").asText().equals(distributedOfferId)) {
                return (ObjectNode) entry;
            }
        }
        return null;
    }

    /** Marks offers past their end date as expired. */
    private static void expire(State state, ObjectNode user) {
        for (JsonNode entry : State.arr(user, "offers")) {
            JsonNode offer = state.offers.get(entry.path("offerId").asText());
            long end = offer == null ? -1 : State.parseTime(offer.path("redemptionEndDate").asText(null));
            String status = entry.path("status").asText();
            if (end > 0 && end < state.now() && ACTIVE.contains(status)) {
                ((ObjectNode) entry).put("status", status.contains("SAVED") ? "SAVED_EXPIRED" : "DISTRIBUTED_EXPIRED");
            }
        }
    }

    /** The user's offers that can still be used. */
    static List<ObjectNode> activeOffers(State state, ObjectNode user) {
        expire(state, user);
        List<ObjectNode> active = new ArrayList<>();
        for (ObjectNode entry : State.list(State.arr(user, "offers"))) {
            if (ACTIVE.contains(entry.path("status").asText())) {
                active.add(entry);
            }
        }
        return active;
    }

    private ObjectNode offerBody(JsonNode entry) {
        ObjectNode body = State.obj();
        JsonNode offer = state.offers.get(entry.path("offerId").asText());
        if (offer != null) {
            body.setAll((ObjectNode) offer.deepCopy());
        }
        body.put("distributedOfferId", entry.path("distributedOfferId").asText());
        body.put("clientId", state.settings.path("clientId").asText());
        body.put("merchantId", state.settings.path("merchantId").asText());
        body.put("status", entry.path("status").asText());
        body.put("distributedDate", entry.path("distributedDate").asText());
        body.put("updatedDate", entry.path("updatedDate").asText());
        if (body.has("discountAmount") && !body.has("reward")) {
            body.put("reward", State.money(body.path("discountAmount").asLong()));
        }
        return body;
    }

    /** Gives the user an offer (once) and answers its body. */
    private ObjectNode giveOffer(ObjectNode user, String offerId) {
        for (JsonNode entry : State.arr(user, "offers")) {
            if (entry.path("offerId").asText().equals(offerId)) {
                return offerBody(entry);
            }
        }
        ObjectNode entry = State.arr(user, "offers").addObject();
        entry.put("distributedOfferId", state.newId("doffer"));
        entry.put("offerId", offerId);
        entry.put("status", "DISTRIBUTED");
        entry.put("distributedDate", state.nowText());
        entry.put("updatedDate", state.nowText());
        return offerBody(entry);
    }

    private Object offers(Router.Call call) {
        ObjectNode user = state.requireUser(call, call.var("userId"));
        expire(state, user);
        List<String> statuses = call.queryAll("status");
        boolean withCost = "true".equalsIgnoreCase(call.query("hasoffercost"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode entry : State.list(State.arr(user, "offers"))) {
            JsonNode offer = state.offers.get(entry.path("offerId").asText());
            boolean hasCost = offer != null && offer.path("offerCost").asInt() > 0;
            if ((statuses.isEmpty() || statuses.contains(entry.path("status").asText())) && hasCost == withCost) {
                found.add(entry);
            }
        }
        Collections.sort(found, (a, b) -> b.path("updatedDate").asText().compareTo(a.path("updatedDate").asText()));
        ObjectNode page = State.page(found, "offers", call.queryInt("count", 5), call.queryInt("page", 0));
        ArrayNode bodies = State.arr();
        for (JsonNode entry : page.path("offers")) {
            bodies.add(offerBody(entry));
        }
        page.set("offers", bodies);
        return page;
    }

    private void setOfferStatus(ObjectNode user, String distributedOfferId, String status) {
        expire(state, user);
        ObjectNode entry = findOffer(user, distributedOfferId);
        if (entry == null) {
            throw ApiError.notFound("OFFER_NOT_FOUND", "No offer " + distributedOfferId);
        }
        if (!Arrays.asList("READ", "SAVED", "DISTRIBUTED_SAVED", "SAVED_USER_REDEEMED", "USER_REDEEMED", "DELETED").contains(status)) {
            throw ApiError.badRequest("INVALID_STATUS", "Unknown offer status " + status);
        }
        if (!"DELETED".equals(status) && !ACTIVE.contains(entry.path("status").asText())) {
            throw ApiError.badRequest("OFFER_NOT_ACTIVE", "This offer has expired or has been used.");
        }
        if ("READ".equals(status) && entry.path("status").asText().contains("SAVED")) {
            return;
        }
        entry.put("status", status);
        entry.put("updatedDate", state.nowText());
    }

    private Object offerStatus(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        setOfferStatus(user, String.valueOf(State.text(request, "distributedOfferId")), State.text(request, "redeemStatus"));
        return null;
    }

    private Object distributedOffer(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        expire(state, user);
        ObjectNode entry = findOffer(user, call.var("distributedOfferId"));
        // A beacon's notification names the offer by its offer id: the user's copy of it.
        for (JsonNode candidate : State.arr(user, "offers")) {
            if (entry == null && candidate.path("offerId").asText().equals(call.var("distributedOfferId"))) {
                entry = (ObjectNode) candidate;
            }
        }
        if (entry == null) {
            throw ApiError.notFound("OFFER_NOT_FOUND", "No offer " + call.var("distributedOfferId"));
        }
        return offerBody(entry);
    }

    private Object distributedOfferStatus(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        setOfferStatus(user, String.valueOf(State.text(request, "distributedOfferId")), State.text(request, "status"));
        return null;
    }

    /** Redeems by distributed offer id, or by the offer's code (a scanned QR code). */
    private Object redeemOffer(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        String distributedOfferId = State.text(request, "distributedOfferId");
        String code = State.text(request, "offerCode");
        for (ObjectNode entry : activeOffers(state, user)) {
            JsonNode offer = state.offers.get(entry.path("offerId").asText());
            boolean byId = distributedOfferId != null && distributedOfferId.equals(entry.path("distributedOfferId").asText());
            boolean byCode = code != null && offer != null && code.equalsIgnoreCase(offer.path("offerCode").asText());
            if (byId || byCode) {
                entry.put("status", "SAVED_USER_REDEEMED");
                entry.put("updatedDate", state.nowText());
                return null;
            }
        }
        throw ApiError.notFound("OFFER_NOT_FOUND", "No usable offer matches.");
    }

    // ---- surveys ----

    private JsonNode surveyDefinition(String surveyId) {
        for (JsonNode survey : State.arr(state.seed, "surveys")) {
            if (survey.path("surveyId").asText().equals(surveyId)) {
                return survey;
            }
        }
        throw ApiError.notFound("SURVEY_NOT_FOUND", "No survey " + surveyId);
    }

    private Object survey(Router.Call call) {
        state.requireUser(call);
        return State.without(surveyDefinition(call.var("surveyId")), "rewardPoints");
    }

    private Object submitSurvey(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode survey = surveyDefinition(call.var("surveyId"));
        ObjectNode submitted = State.obj(user, "surveys");
        if (submitted.has(call.var("surveyId"))) {
            throw ApiError.conflict("SURVEY_ALREADY_SUBMITTED", "You have already answered this survey.");
        }
        JsonNode answers = call.json().path("answers");
        Set<String> answered = new HashSet<>();
        for (JsonNode answer : answers) {
            JsonNode question = null;
            for (JsonNode candidate : survey.path("questions")) {
                if (candidate.path("questionId").asText().equals(answer.path("questionId").asText())) {
                    question = candidate;
                }
            }
            if (question == null) {
                throw ApiError.badRequest("INVALID_QUESTION", "No question " + answer.path("questionId").asText());
            }
            Set<String> choices = new HashSet<>();
            for (JsonNode choice : question.path("choices")) {
                choices.add(choice.path("choiceId").asText());
            }
            for (JsonNode choiceId : answer.path("choiceIds")) {
                if (!choices.contains(choiceId.asText())) {
                    throw ApiError.badRequest("INVALID_CHOICE", "No choice " + choiceId.asText() + " in question " + question.path("questionId").asText());
                }
            }
            if ("SINGLE_CHOICE".equals(question.path("questionType").asText()) && answer.path("choiceIds").size() > 1) {
                throw ApiError.badRequest("INVALID_CHOICE", "Only one choice is allowed for: " + question.path("text").asText());
            }
            if (answer.path("choiceIds").size() > 0 || !State.isEmpty(State.text(answer, "textAnswer"))) {
                answered.add(question.path("questionId").asText());
            }
        }
        for (JsonNode question : survey.path("questions")) {
            if (question.path("mandatory").asBoolean() && !answered.contains(question.path("questionId").asText())) {
                throw ApiError.badRequest("MANDATORY_QUESTION_NOT_ANSWERED", "Please answer: " + question.path("text").asText());
            }
        }
        submitted.set(call.var("surveyId"), answers);
        if (survey.path("rewardPoints").asInt() > 0 && user.path("loyalty").has("createdDate")) {
            addPoints(state, user, survey.path("rewardPoints").asInt(), "CONFIRMED", "Survey: " + survey.path("name").asText(), null);
        }
        return null;
    }

    // ---- check-in and activity-based content ----

    /** Gives what a rule or code grants: points, offers and messages, collected into lists. */
    private void grant(ObjectNode user, JsonNode grant, String description, ArrayNode messages, ArrayNode offers) {
        for (JsonNode offerId : grant.path("offerIds")) {
            offers.add(giveOffer(user, offerId.asText()));
        }
        for (JsonNode messageId : grant.path("messageIds")) {
            messages.add(giveMessage(user, messageId.asText()));
        }
        if (grant.path("points").asInt() > 0 && user.path("loyalty").has("createdDate")) {
            addPoints(state, user, grant.path("points").asInt(), "CONFIRMED", description, null);
        }
    }

    private Object checkIn(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        if (request.hasNonNull("userId") && !request.path("userId").asText().equals(user.path("userId").asText())) {
            throw ApiError.unauthorized();
        }
        ObjectNode response = State.obj();
        ArrayNode messages = response.putArray("messages");
        ArrayNode offers = response.putArray("offers");
        if (request.has("shareType")) {
            userMessage(user, String.valueOf(State.text(request, "messageId")));
            State.arr(user, "shares").add(request);
            return response;
        }
        String code = State.text(request, "checkInCode");
        for (JsonNode checkInCode : State.arr(state.seed, "checkInCodes")) {
            if (checkInCode.path("code").asText().equalsIgnoreCase(String.valueOf(code))) {
                ArrayNode used = State.arr(user, "checkIns");
                for (JsonNode previous : used) {
                    if (previous.asText().equalsIgnoreCase(code) && checkInCode.path("oncePerUser").asBoolean()) {
                        throw ApiError.conflict("CHECK_IN_CODE_ALREADY_USED", "You have already checked in with this code.");
                    }
                }
                used.add(code);
                grant(user, checkInCode, "Check-in " + code, messages, offers);
                return response;
            }
        }
        throw ApiError.notFound("INVALID_CHECK_IN_CODE", "This check-in code is not valid.");
    }

    private static boolean matches(String pattern, String value) {
        return "*".equals(pattern) || pattern.equalsIgnoreCase(value)
                || (pattern.endsWith("*") && value.toUpperCase().startsWith(pattern.substring(0, pattern.length() - 1).toUpperCase()));
    }

    /** Applies the seeded activity rules to the request's events ({"product_share:fb": ["PRO:42"]}). */
    private Object activityContent(Router.Call call, boolean wantMessages, boolean wantOffers) {
        ObjectNode user = state.requireUser(call);
        ArrayNode messages = State.arr();
        ArrayNode offers = State.arr();
        ArrayNode done = State.arr(user, "activities");
        for (Map.Entry<String, JsonNode> event : iterable(call.json().path("events"))) {
            for (JsonNode value : event.getValue()) {
                for (JsonNode rule : State.arr(state.seed, "activityRules")) {
                    String key = event.getKey() + "|" + value.asText();
                    boolean repeated = false;
                    for (JsonNode previous : done) {
                        repeated |= previous.asText().equals(key);
                    }
                    if (rule.path("event").asText().equals(event.getKey()) && matches(rule.path("value").asText("*"), value.asText())
                            && !(repeated && rule.path("oncePerUser").asBoolean())) {
                        done.add(key);
                        grant(user, rule, "Activity " + event.getKey(), messages, offers);
                    }
                }
            }
        }
        ObjectNode messageList = State.obj();
        messageList.set("messages", messages);
        ObjectNode offerList = State.obj();
        offerList.set("offers", offers);
        if (wantMessages && wantOffers) {
            ObjectNode response = State.obj();
            response.set("messageList", messageList);
            response.set("offerList", offerList);
            return response;
        }
        return wantMessages ? messageList : offerList;
    }

    private static Iterable<Map.Entry<String, JsonNode>> iterable(JsonNode node) {
        return node::fields;
    }

    /** The app's content lists: the signed-in user's active offers and messages, or the public ones. */
    private Object appContent(Router.Call call, boolean wantMessages, boolean wantOffers) {
        ObjectNode user = state.optionalUser(call);
        int count = call.queryInt("count", 10);
        int page = call.queryInt("page", 0);
        boolean loyaltyOnly = "true".equalsIgnoreCase(call.query("loyalty"));
        List<ObjectNode> offers = new ArrayList<>();
        List<ObjectNode> messages = new ArrayList<>();
        if (user != null) {
            for (ObjectNode entry : activeOffers(state, user)) {
                JsonNode offer = state.offers.get(entry.path("offerId").asText());
                if (!loyaltyOnly || (offer != null && offer.path("loyalty").asBoolean())) {
                    offers.add(offerBody(entry));
                }
            }
            for (ObjectNode entry : State.list(State.arr(user, "messages"))) {
                if (!"DELETED".equals(entry.path("status").asText())) {
                    messages.add(messageBody(entry));
                }
            }
        } else {
            for (JsonNode offerId : state.seed.path("appContent").path("offerIds")) {
                JsonNode offer = state.offers.get(offerId.asText());
                if (offer != null && (!loyaltyOnly || offer.path("loyalty").asBoolean())) {
                    offers.add(offer.deepCopy());
                }
            }
            for (JsonNode messageId : state.seed.path("appContent").path("messageIds")) {
                JsonNode message = state.messages.get(messageId.asText());
                if (message != null) {
                    messages.add(message.deepCopy());
                }
            }
        }
        ObjectNode response = State.obj();
        if (wantOffers) {
            ObjectNode offerPage = State.page(offers, "offerList", count, page);
            response.set("offerList", offerPage.get("offerList"));
            response.set("paging", offerPage.get("paging"));
        }
        if (wantMessages) {
            ObjectNode messagePage = State.page(messages, "messages", count, page);
            response.set(wantOffers ? "messageList" : "messages", messagePage.get("messages"));
            response.set("paging", messagePage.get("paging"));
        }
        return response;
    }
}
