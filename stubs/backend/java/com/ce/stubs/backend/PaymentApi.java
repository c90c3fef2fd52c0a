/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Calendar;

/**
 * Payment and gift cards: init payment (the store's payment modes and attributes), make payment
 * for signed-in users and guests (card tokens are taken as given; a token starting with
 * "declined" is refused), saved cards, the user's gift cards, their balance, added value, a new
 * e-gift card, and the 3-D Secure check.
 */
final class PaymentApi {

    private static final String API = "/incentivio-mobile-api";

    private final State state;
    private final OrdersApi orders;

    PaymentApi(State state) {
        this.state = state;
        this.orders = new OrdersApi(state);
    }

    void register(Router router) {
        router.add("POST", API + "/orders/payment/initorder", this::initPayment);
        router.add("POST", API + "/orders/{orderId}/makepayment", call -> makePayment(call, false));
        router.add("POST", API + "/orders/{orderId}/makeguestpayment", call -> makePayment(call, true));
        router.add("GET", API + "/paymentinstruments", this::cards);
        router.add("POST", API + "/paymentinstruments", this::addCard);
        router.add("PUT", API + "/paymentinstruments/{cardId}", this::updateCard);
        router.add("DELETE", API + "/paymentinstruments/{cardId}", this::deleteCard);
        router.add("GET", API + "/mygiftcard", this::myGiftCard);
        router.add("POST", API + "/giftcard/paymentinstruments", this::addGiftCard);
        router.add("POST", API + "/giftcard/add-value", this::addValue);
        router.add("POST", API + "/purchase/ecard", this::purchaseGiftCard);
        router.add("POST", "/incentivio-payrisk-manager/moneris/check3dsenrollstatus", this::secureStatus);
    }

    // ---- order payment ----

    private Object initPayment(Router.Call call) {
        state.requireClientHeader(call);
        JsonNode request = call.json();
        if (request.path("attributes").has("USER_ID")) {
            state.requireUser(call);
        }
        String orderId = State.text(request, "orderId");
        // A gift card purchase or top-up is paid without an order: the request's store answers.
        ObjectNode order = State.isEmpty(orderId) ? null : orders.openOrder(orderId);
        ObjectNode store = state.requireStore(order != null ? order.path("locationId").asText()
                : String.valueOf(State.text(request, "locationId")));
        ObjectNode response = State.obj();
        ObjectNode attributes = response.putObject("attributes");
        attributes.setAll((ObjectNode) store.path("paymentAttributes").deepCopy());
        if (order != null) {
            attributes.put("orderId", order.path("orderId").asText());
        }
        response.set("paymentConfigs", store.path("paymentConfigs").deepCopy());
        return response;
    }

    /** The store's payment modes for the order's type; empty means a card payment is required. */
    private static JsonNode paymentModes(ObjectNode store, ObjectNode order) {
        String type = OrdersApi.isDelivery(order) ? "DELIVERY" : "PICKUP";
        for (JsonNode config : store.path("paymentConfigs")) {
            if (config.path("orderType").asText().equals(type)) {
                return config.path("paymentModes");
            }
        }
        return State.arr();
    }

    private Object makePayment(Router.Call call, boolean guest) {
        ObjectNode user = guest ? null : state.optionalUser(call);
        ObjectNode order = orders.openOrder(call.var("orderId"));
        ObjectNode store = state.requireStore(order.path("locationId").asText());
        JsonNode request = call.json();
        if (order.path("orderItems").size() == 0) {
            throw ApiError.badRequest("EMPTY_ORDER", "The order has no items.");
        }
        orders.recalculate(order);
        long beforeTip = order.path("orderTotal").path("total").asLong() - order.path("gratuity").asLong();
        String type = OrdersApi.isDelivery(order) ? "DELIVERY" : "PICKUP";
        JsonNode limits = store.path(OrdersApi.isDelivery(order) ? "deliveryOrderValueLimits" : "pickupOrderValueLimits");
        if (limits.path("minOrderValue").asLong() > 0 && beforeTip < limits.path("minOrderValue").asLong()) {
            throw ApiError.badRequest("ORD_TOTAL_LT_LOCATION_" + type + "_ORD_MIN_VALUE", limits.path("displayMessage").asText(
                    "The order total is below the minimum of $" + State.money(limits.path("minOrderValue").asLong()) + "."));
        }
        if (limits.path("maxOrderValue").asLong() > 0 && beforeTip > limits.path("maxOrderValue").asLong()) {
            throw ApiError.badRequest("ORD_TOTAL_GT_LOCATION_" + type + "_ORD_MAX_VALUE", limits.path("displayMessage").asText(
                    "The order total is above the maximum of $" + State.money(limits.path("maxOrderValue").asLong()) + "."));
        }
        if (user != null) {
            checkPoints(user, order);
        }
        order.put("gratuity", Math.max(0, request.path("gratuity").asLong()));
        orders.recalculate(order);
        long total = order.path("orderTotal").path("total").asLong();
        String paymentType = request.path("paymentType").asText("CARD_NOT_PRESENT");
        String token = State.text(request, "paymentToken");
        JsonNode modes = paymentModes(store, order);
        ObjectNode payment = State.obj();
        payment.put("paymentType", paymentType);
        payment.put("amount", total);
        if ("NO_PAYMENT".equals(paymentType)) {
            if (total > 0 && !contains(modes, "NO_PAYMENT") && !contains(modes, "PAYMENT_OPTIONAL")) {
                throw ApiError.badRequest("PAYMENT_REQUIRED", "This order must be paid in the app.");
            }
            payment.put("amount", 0);
        } else if ("PAYMENT_SKIPPED".equals(paymentType)) {
            if (total > 0) {
                throw ApiError.badRequest("PAYMENT_REQUIRED", "This order must be paid in the app.");
            }
        } else {
            if (request.path("amount").asLong() < total) {
                throw ApiError.badRequest("PAYMENT_AMOUNT_MISMATCH", "The amount paid ($" + State.money(request.path("amount").asLong())
                        + ") is less than the order total ($" + State.money(total) + ").");
            }
            if (State.isEmpty(token)) {
                throw ApiError.badRequest("INVALID_PAYMENT_TOKEN", "The payment has no card token.");
            }
            if ("GIFT_CARD".equals(paymentType)) {
                ObjectNode card = giftCard(token, user);
                if (card == null) {
                    throw ApiError.notFound("GIFT_CARD_NOT_FOUND", "The gift card was not found.");
                }
                checkActive(card);
                if (card.path("balance").asLong() < total) {
                    throw ApiError.badRequest("INSUFFICIENT_GIFT_CARD_FUNDS", "The gift card balance ($"
                            + State.money(card.path("balance").asLong()) + ") does not cover the order total.");
                }
                card.put("balance", card.path("balance").asLong() - total);
                payment.put("cardType", card.path("cardType").asText());
                payment.put("lastFour", lastFour(card.path("cardIdentifier").asText()));
            } else {
                if (token.toLowerCase().startsWith("declined")) {
                    order.put("gratuity", 0);
                    orders.recalculate(order);
                    ObjectNode response = State.obj();
                    response.put("orderStatus", "PAYMENT_FAILED");
                    response.put("locationName", store.path("title").asText());
                    return response;
                }
                payment.put("cardType", request.path("cardType").asText(null));
                payment.put("lastFour", lastFour(token));
            }
        }
        close(order, store, request, payment, user);
        ObjectNode response = State.obj();
        response.put("orderStatus", "ORDER_SUCCESS");
        response.put("orderFulfillTime", order.path("orderFulfillTime").asText());
        response.put("orderNumber", order.path("orderNumber").asText());
        response.put("locationName", store.path("title").asText());
        return response;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode element : array) {
            if (element.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String lastFour(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        String source = digits.length() >= 4 ? digits : text;
        return source.length() <= 4 ? source : source.substring(source.length() - 4);
    }

    private void checkPoints(ObjectNode user, ObjectNode order) {
        int points = 0;
        for (JsonNode discount : order.path("orderDiscounts")) {
            points += discount.path("pointsToSpend").asInt();
        }
        if (points > user.path("loyalty").path("confirmedPoints").asInt()) {
            throw ApiError.badRequest("INSUFFICIENT_POINTS", "You no longer have enough points for the applied reward.");
        }
    }

    /** Places the order: records the payment and customer, then spends and earns the user's points. */
    private void close(ObjectNode order, ObjectNode store, JsonNode request, ObjectNode payment, ObjectNode user) {
        ObjectNode customer = State.obj(order, "customer");
        String[][] customerFields = {{"firstName", "firstName"}, {"lastName", "lastName"}, {"email", "email"}, {"phone", "phone"}};
        for (String[] field : customerFields) {
            if (request.hasNonNull(field[0])) {
                customer.set(field[1], request.get(field[0]));
            }
        }
        if (user != null) {
            customer.put("customerId", user.path("userId").asText());
            order.put("accountId", user.path("userId").asText());
        }
        if (request.hasNonNull("deliveryInstructions")) {
            State.obj(order, "delivery").set("deliveryInstructions", request.get("deliveryInstructions"));
        }
        order.set("orderNote", request.get("orderNote"));
        order.set("tableNumber", request.get("tableNumber"));
        String type = OrdersApi.isDelivery(order) ? "delivery" : "pickup";
        String requested = State.text(order, "requestedFulfillTime");
        order.put("orderFulfillTime", !State.isEmpty(requested) ? requested
                : State.formatTime(state.now() + store.path(type + "ProcessingTime").asLong() * 60000));
        order.put("status", "CLOSED");
        order.put("closedTime", state.nowText());
        order.put("orderNumber", String.valueOf(state.nextNumber()));
        ArrayNode checks = State.arr();
        checks.addObject().putArray("payments").add(payment);
        order.set("checks", checks);
        if (user == null) {
            return;
        }
        ObjectNode loyalty = State.obj(user, "loyalty");
        for (JsonNode discount : order.path("orderDiscounts")) {
            int spent = discount.path("pointsToSpend").asInt();
            if (spent > 0) {
                LoyaltyApi.addPoints(state, user, -spent, "REDEEMED", "Points reward on order #" + order.path("orderNumber").asText(),
                        discount.path("description").asText());
            }
            ObjectNode distributed = LoyaltyApi.findOffer(user, discount.path("distributedOfferId").asText());
            if (distributed != null) {
                distributed.put("status", "SAVED_USER_REDEEMED");
                distributed.put("updatedDate", state.nowText());
            }
        }
        long earnedOn = order.path("orderTotal").path("subtotal").asLong();
        int earned = (int) (earnedOn / 1000) * state.settings.path("pointsPerDollar").asInt(10);
        if (earned > 0 && loyalty.has("createdDate")) {
            LoyaltyApi.addPoints(state, user, earned, "CONFIRMED", "Order #" + order.path("orderNumber").asText(), null);
        }
    }

    // ---- saved cards ----

    private Object cards(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        ObjectNode response = State.obj();
        ArrayNode list = response.putArray("paymentInstruments");
        for (JsonNode card : State.arr(user, "cards")) {
            list.add(State.without(card, "paymentToken"));
        }
        return response;
    }

    private Object addCard(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        if (State.isEmpty(State.text(request, "paymentToken"))) {
            throw ApiError.badRequest("INVALID_PAYMENT_TOKEN", "The card has no token.");
        }
        checkExpiry(request);
        ArrayNode cards = State.arr(user, "cards");
        ObjectNode card = ((ObjectNode) request).deepCopy();
        card.put("paymentInstrumentId", state.newId("card"));
        card.put("lastFour", lastFour(request.path("paymentToken").asText()));
        boolean isDefault = request.path("isDefault").asBoolean() || cards.size() == 0;
        if (isDefault) {
            for (JsonNode other : cards) {
                ((ObjectNode) other).put("isDefault", false);
            }
        }
        card.put("isDefault", isDefault);
        cards.add(card);
        return null;
    }

    private void checkExpiry(JsonNode request) {
        int year = request.path("expirationYear").asInt();
        int month = request.path("expirationMonth").asInt();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(state.now());
        if (year > 0 && year < 100) {
            year += 2000;
        }
        if (year > 0 && (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)) {
            throw ApiError.badRequest("CARD_EXPIRED", "The card has expired.");
        }
    }

    private ObjectNode card(ObjectNode user, String cardId) {
        for (JsonNode card : State.arr(user, "cards")) {
            if (card.path("paymentInstrumentId").asText().equals(cardId)) {
                return (ObjectNode) card;
            }
        }
        throw ApiError.notFound("PAYMENT_INSTRUMENT_NOT_FOUND", "No saved card " + cardId);
    }

    private Object updateCard(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        ObjectNode card = card(user, call.var("cardId"));
        JsonNode request = call.json();
        checkExpiry(request);
        for (String field : new String[]{"nickname", "expirationMonth", "expirationYear", "locationId"}) {
            if (request.hasNonNull(field)) {
                card.set(field, request.get(field));
            }
        }
        if (request.path("isDefault").asBoolean()) {
            for (JsonNode other : State.arr(user, "cards")) {
                ((ObjectNode) other).put("isDefault", other == card);
            }
        }
        return null;
    }

    private Object deleteCard(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        ObjectNode card = card(user, call.var("cardId"));
        ArrayNode cards = State.arr(user, "cards");
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) == card) {
                cards.remove(i);
            }
        }
        if (card.path("isDefault").asBoolean() && cards.size() > 0) {
            ((ObjectNode) cards.get(0)).put("isDefault", true);
        }
        return null;
    }

    // ---- gift cards ----

    /** A gift card by number or payment instrument id, the user's own when a user is given. */
    private ObjectNode giftCard(String id, ObjectNode user) {
        for (JsonNode card : state.giftCards) {
            boolean matches = card.path("cardIdentifier").asText().equals(id) || card.path("paymentInstrumentId").asText().equals(id);
            boolean mine = user == null || user.path("userId").asText().equals(card.path("userId").asText());
            if (matches && mine) {
                return (ObjectNode) card;
            }
        }
        return null;
    }

    private static void checkActive(JsonNode card) {
        if (!"ACTIVE".equals(card.path("cardStatus").asText())) {
            throw ApiError.badRequest("ERROR_DUE_TO_INACTIVE_CARD", "This gift card is not active. Please contact the store.");
        }
    }

    private ObjectNode giftCardBody(JsonNode card) {
        ObjectNode body = State.obj();
        body.put("clientId", state.settings.path("clientId").asText());
        body.put("userId", card.path("userId").asText(null));
        body.put("cardIdentifier", card.path("cardIdentifier").asText());
        body.put("cardAccountBalance", State.money(card.path("balance").asLong()));
        body.put("cardStatus", card.path("cardStatus").asText());
        body.put("cardType", card.path("cardType").asText());
        body.put("image", card.path("image").asText(null));
        body.put("paymentInstrumentId", card.path("paymentInstrumentId").asText());
        body.put("default", card.path("default").asBoolean());
        return body;
    }

    private Object myGiftCard(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        String id = call.query("cardIdentifier");
        ObjectNode found = null;
        if (!State.isEmpty(id) && !"null".equals(id)) {
            found = giftCard(id, user);
        } else {
            for (JsonNode card : state.giftCards) {
                if (user.path("userId").asText().equals(card.path("userId").asText()) && (found == null || card.path("default").asBoolean())) {
                    found = (ObjectNode) card;
                }
            }
        }
        if (found == null && !State.isEmpty(id) && !"null".equals(id)) {
            throw ApiError.notFound("GIFT_CARD_NOT_FOUND", "The gift card was not found.");
        }
        if (found == null) {
            // No card yet: a reply without a card, which the app takes as "buy one".
            return State.obj();
        }
        checkActive(found);
        return giftCardBody(found);
    }

    private void makeDefault(ObjectNode user, ObjectNode card, boolean wanted) {
        boolean hasDefault = false;
        for (JsonNode other : state.giftCards) {
            if (other != card && user.path("userId").asText().equals(other.path("userId").asText())) {
                hasDefault |= other.path("default").asBoolean();
                if (wanted) {
                    ((ObjectNode) other).put("default", false);
                }
            }
        }
        card.put("default", wanted || !hasDefault);
    }

    private Object addGiftCard(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        ObjectNode card = giftCard(String.valueOf(State.text(request, "paymentToken")), null);
        if (card == null) {
            throw ApiError.notFound("GIFT_CARD_NOT_FOUND", "No gift card has this number.");
        }
        if (card.hasNonNull("userId") && !card.path("userId").asText().equals(user.path("userId").asText())) {
            throw ApiError.conflict("GIFT_CARD_ALREADY_REGISTERED", "This gift card belongs to another account.");
        }
        checkActive(card);
        card.put("userId", user.path("userId").asText());
        makeDefault(user, card, request.path("isDefault").asBoolean() || request.path("default").asBoolean());
        return giftCardBody(card);
    }

    /** Reads the amount (thousandths, as text) and checks it against the app config's limits in currency units. */
    private long amount(JsonNode request) {
        long amount;
        try {
            amount = (long) Double.parseDouble(String.valueOf(State.text(request, "amount")));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("INVALID_AMOUNT", "The amount is missing.");
        }
        JsonNode limits = state.seed.path("appConfig").path("giftCard");
        double min = limits.path("minAmount").asDouble(0) * 1000;
        double max = limits.path("maxAmount").asDouble(0) * 1000;
        if (amount <= 0 || amount < min || (max > 0 && amount > max)) {
            throw ApiError.badRequest("INVALID_AMOUNT", "The amount must be between $" + State.money((long) min)
                    + " and $" + State.money((long) max) + ".");
        }
        if (State.isEmpty(State.text(request, "paymentToken"))) {
            throw ApiError.badRequest("INVALID_PAYMENT_TOKEN", "The payment has no card token.");
        }
        if (request.path("paymentToken").asText().toLowerCase().startsWith("declined")) {
            throw ApiError.badRequest("PAYMENT_DECLINED", "The card was declined.");
        }
        return amount;
    }

    private Object addValue(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        ObjectNode card = giftCard(String.valueOf(State.text(request, "cardIdentifier")), user);
        if (card == null) {
            throw ApiError.notFound("GIFT_CARD_NOT_FOUND", "The gift card was not found.");
        }
        checkActive(card);
        card.put("balance", card.path("balance").asLong() + amount(request));
        return giftCardBody(card);
    }

    private Object purchaseGiftCard(Router.Call call) {
        state.requireClientHeader(call);
        ObjectNode user = state.requireUser(call);
        JsonNode request = call.json();
        long amount = amount(request);
        ObjectNode card = state.giftCards.addObject();
        card.put("cardIdentifier", String.format("6006%012d", state.nextNumber()));
        card.put("paymentInstrumentId", state.newId("gift"));
        card.put("balance", amount);
        card.put("cardStatus", "ACTIVE");
        card.put("cardType", "EGIFT");
        card.put("userId", user.path("userId").asText());
        makeDefault(user, card, request.path("isDefault").asBoolean() || request.path("default").asBoolean());
        return giftCardBody(card);
    }

    private Object secureStatus(Router.Call call) {
        state.requireUser(call);
        ObjectNode response = State.obj();
        response.put("enrolled", false);
        response.put("status", "NOT_ENROLLED");
        return response;
    }
}
