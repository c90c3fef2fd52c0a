/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders: create and update, add, update and delete lines priced from the menu, view, totals with
 * taxes, charges, tips and discounts (all in thousandths), the offers that apply to an order and
 * their discounts, history and copy, and the easy-order presets.
 */
final class OrdersApi {

    private static final String API = "/incentivio-mobile-api";
    private static final String[] ORDER_FIELDS = {"orderType", "requestedFulfillTime", "customer", "delivery",
            "orderName", "languageCode"};

    private final State state;

    OrdersApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("PUT", API + "/orders", this::createOrUpdate);
        router.add("GET", API + "/orders/{orderId}", this::view);
        router.add("DELETE", API + "/orders/{orderId}", this::delete);
        router.add("PATCH", API + "/orders/{orderId}", this::patch);
        router.add("PUT", API + "/orders/{orderId}/orderitems", this::addItem);
        router.add("DELETE", API + "/orders/{orderId}/orderitems/{orderItemId}", this::deleteItem);
        router.add("PUT", API + "/orders/{orderId}/updateorderitems", this::updateItems);
        router.add("POST", API + "/orders/{orderId}/orderitemprice", this::itemPrice);
        router.add("GET", API + "/orders/{orderId}/calculatetotal", this::total);
        router.add("POST", API + "/orderoffers", this::orderOffers);
        router.add("POST", API + "/orders/{orderId}/applydiscount", this::applyDiscount);
        router.add("POST", API + "/orders/{orderId}/removediscount", this::removeDiscount);
        router.add("GET", API + "/orders-history", this::history);
        router.add("POST", API + "/orders/{orderId}/copyorder", this::copy);
        router.add("GET", API + "/presetorder/{code}", this::preset);
    }

    // ---- orders ----

    ObjectNode order(String orderId) {
        ObjectNode order = state.orders.get(orderId);
        if (order == null) {
            throw ApiError.notFound("ORDER_NOT_FOUND", "No order " + orderId);
        }
        return order;
    }

    ObjectNode openOrder(String orderId) {
        ObjectNode order = order(orderId);
        if (!"OPEN".equals(order.path("status").asText())) {
            throw ApiError.badRequest("ORDER_ALREADY_CLOSED", "This order has already been placed.");
        }
        return order;
    }

    static boolean isDelivery(JsonNode order) {
        return order.path("orderType").asText().toUpperCase().contains("DELIVER");
    }

    private Object createOrUpdate(Router.Call call) {
        state.requireClientHeader(call);
        JsonNode request = call.json();
        String orderId = State.text(request, "orderId");
        ObjectNode order;
        if (!State.isEmpty(orderId)) {
            order = openOrder(orderId);
        } else {
            order = State.obj();
            order.put("orderId", state.newId("order"));
            order.put("clientId", call.header("CLIENTID"));
            order.put("status", "OPEN");
            order.put("createdDate", state.nowText());
            order.putArray("orderItems");
            order.putArray("orderDiscounts");
            order.putArray("checks");
            order.put("gratuity", 0);
        }
        String locationId = State.text(request, "locationId") != null ? State.text(request, "locationId") : State.text(order, "locationId");
        ObjectNode store = state.requireStore(locationId);
        for (String field : ORDER_FIELDS) {
            if (request.has(field)) {
                order.set(field, request.get(field));
            }
        }
        if (State.isEmpty(State.text(order, "orderType"))) {
            throw ApiError.badRequest("ORDER_TYPE_NOT_SUPPORTED", "The order needs an order type.");
        }
        checkFulfilment(order, store);
        order.put("locationId", locationId);
        order.put("locationName", store.path("title").asText());
        order.put("merchantId", store.path("merchantId").asText());
        if (!state.orders.containsKey(order.path("orderId").asText())) {
            state.orders.put(order.path("orderId").asText(), order);
        }
        recalculate(order);
        ObjectNode response = State.obj();
        response.put("orderId", order.path("orderId").asText());
        return response;
    }

    /** Checks the order type, the requested time against the store's hours, and the delivery radius. */
    private void checkFulfilment(ObjectNode order, ObjectNode store) {
        String type = isDelivery(order) ? "delivery" : "pickup";
        if (!store.path(type + "OrdersAccepted").asBoolean()) {
            throw ApiError.badRequest(isDelivery(order) ? "DELIVERY_NOT_AVAILABLE" : "PICKUP_NOT_AVAILABLE",
                    "This location does not take " + type + " orders.");
        }
        long now = state.now();
        long ready = now + store.path(type + "ProcessingTime").asLong(0) * 60000;
        String requested = State.text(order, "requestedFulfillTime");
        if (!State.isEmpty(requested)) {
            long time = State.parseTime(requested);
            if (time < 0) {
                throw ApiError.badRequest("INVALID_FULFILL_TIME", "Cannot read the requested time " + requested);
            }
            if (time < now - 60000) {
                throw ApiError.badRequest("FULFILL_TIME_IN_PAST", "The requested time has passed.");
            }
            if (!StoresApi.isOpen(store, type, time)) {
                throw ApiError.badRequest("PREP_CANT_MAKE_ORDER_STORE_CLOSED", "The location is closed at the requested time.");
            }
            if (time < ready - 60000) {
                throw ApiError.badRequest("PREP_NOT_ENOUGH_ORDER_PREP_TIME", "There is not enough time to prepare the order.");
            }
        } else if (!StoresApi.isOpen(store, type, ready)) {
            throw ApiError.badRequest("ASAP_CANNOT_FULFILL_TODAY", "The location cannot make this order as soon as possible now.");
        }
        JsonNode address = order.path("delivery").path("deliveryAddress");
        if (isDelivery(order) && address.path("lat").asDouble() != 0
                && !StoresApi.withinRadius(store, address.path("lat").asDouble(), address.path("lon").asDouble())) {
            throw ApiError.badRequest("DELIVERY_ADDRESS_OUT_OF_RANGE", "The address is outside the delivery area.");
        }
    }

    private Object view(Router.Call call) {
        return recalculate(order(call.var("orderId")));
    }

    private Object delete(Router.Call call) {
        openOrder(call.var("orderId"));
        state.orders.remove(call.var("orderId"));
        return null;
    }

    /** JSON patch of the order's own fields: [{"op": "replace", "path": "/orderType", "value": ...}]. */
    private Object patch(Router.Call call) {
        ObjectNode order = openOrder(call.var("orderId"));
        for (JsonNode change : call.json()) {
            String[] path = change.path("path").asText().replaceFirst("^/", "").split("/");
            ObjectNode target = order;
            boolean allowed = false;
            for (String field : ORDER_FIELDS) {
                allowed |= field.equals(path[0]);
            }
            if (!allowed) {
                throw ApiError.badRequest("INVALID_PATCH", "Cannot change " + change.path("path").asText());
            }
            for (int i = 0; i < path.length - 1; i++) {
                target = State.obj(target, path[i]);
            }
            if ("remove".equals(change.path("op").asText())) {
                target.remove(path[path.length - 1]);
            } else {
                target.set(path[path.length - 1], change.get("value"));
            }
        }
        checkFulfilment(order, state.requireStore(order.path("locationId").asText()));
        recalculate(order);
        return new Router.Reply(200, null).header("incentivio-code", "SUCCESS");
    }

    // ---- lines ----

    private Object addItem(Router.Call call) {
        ObjectNode order = openOrder(call.var("orderId"));
        ObjectNode line = line(call.json(), state.newId("line"));
        State.arr(order, "orderItems").add(line);
        recalculate(order);
        ObjectNode response = State.obj();
        response.set("orderItems", order.get("orderItems"));
        response.set("orderTotal", order.get("orderTotal"));
        response.set("itemsCountDetails", order.get("itemsCountDetails"));
        return response;
    }

    private Object deleteItem(Router.Call call) {
        ObjectNode order = openOrder(call.var("orderId"));
        ArrayNode lines = State.arr(order, "orderItems");
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).path("orderItemId").asText().equals(call.var("orderItemId"))) {
                lines.remove(i);
                recalculate(order);
                ObjectNode response = State.obj();
                response.set("orderItems", lines);
                response.set("orderTotal", order.get("orderTotal"));
                response.set("itemsCountDetails", order.get("itemsCountDetails"));
                return response;
            }
        }
        throw ApiError.notFound("ORDER_ITEM_NOT_FOUND", "No line " + call.var("orderItemId") + " in this order.");
    }

    private Object updateItems(Router.Call call) {
        ObjectNode order = openOrder(call.var("orderId"));
        ArrayNode lines = State.arr(order, "orderItems");
        for (JsonNode update : call.json().path("orderItems")) {
            String orderItemId = State.text(update, "orderItemId");
            int index = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).path("orderItemId").asText().equals(orderItemId)) {
                    index = i;
                }
            }
            if (index < 0) {
                throw ApiError.notFound("ORDER_ITEM_NOT_FOUND", "No line " + orderItemId + " in this order.");
            }
            if (update.path("quantity").asInt() <= 0) {
                lines.remove(index);
            } else {
                lines.set(index, line(update, orderItemId));
            }
        }
        recalculate(order);
        return null;
    }

    private Object itemPrice(Router.Call call) {
        order(call.var("orderId"));
        ObjectNode line = line(call.json(), "price-check", false);
        long subtotal = line.path("itemTotal").path("preDiscountSubtotal").asLong();
        ObjectNode total = State.obj();
        total.put("total", subtotal);
        total.put("preDiscountSubtotal", subtotal);
        total.put("optionsTotal", line.path("optionsTotal").asLong());
        total.put("displayTotal", State.display(subtotal));
        total.put("displaySubtotal", State.display(subtotal));
        return total;
    }

    /**
     * Builds an order line from an add or update request, priced from the menu: the item's price
     * plus its options' prices, times the quantity. Options must belong to the item's option
     * groups (or its group's, when the item inherits them) and keep their groups' limits.
     */
    ObjectNode line(JsonNode request, String orderItemId) {
        return line(request, orderItemId, true);
    }

    /**
     * As {@link #line(JsonNode, String)}; a price check (requireMinimums false) prices the options
     * chosen so far, without the groups' minimum choices that adding the line needs.
     */
    ObjectNode line(JsonNode request, String orderItemId, boolean requireMinimums) {
        ObjectNode item = state.items.get(String.valueOf(State.text(request, "itemId")));
        if (item == null) {
            throw ApiError.notFound("ITEM_NOT_FOUND", "No menu item " + State.text(request, "itemId"));
        }
        int quantity = request.has("quantity") ? request.path("quantity").asInt() : 1;
        if (quantity <= 0) {
            throw ApiError.badRequest("INVALID_QUANTITY", "The quantity must be at least 1.");
        }
        String groupId = State.text(request, "groupId");
        ObjectNode line = State.obj();
        line.put("itemId", item.path("itemId").asText());
        line.put("orderItemId", orderItemId);
        line.put("groupId", groupId);
        line.putObject("group").put("groupId", groupId);
        line.put("catalogId", item.path("catalogId").asText());
        line.put("categoryId", groupId);
        line.put("brandId", State.text(request, "brandId"));
        line.put("sku", State.text(request, "sku"));
        line.put("upc", State.text(request, "upc"));
        line.put("quantity", quantity);
        line.put("unitPrice", item.path("price").asLong());
        line.put("itemInstructions", State.text(request, "itemInstructions"));
        if (item.path("displayInfo").size() > 0) {
            line.set("displayInfo", item.path("displayInfo").get(0));
        }
        List<JsonNode> optionGroups = new ArrayList<>();
        for (JsonNode optionGroup : item.path("optionGroups")) {
            optionGroups.add(optionGroup);
        }
        ObjectNode group = groupId == null ? null : state.groups.get(groupId);
        if (group != null && item.path("inheritParentOptions").asBoolean()) {
            for (JsonNode optionGroup : group.path("optionGroups")) {
                optionGroups.add(optionGroup);
            }
        }
        long[] optionsPerUnit = new long[1];
        line.set("options", options(optionGroups, request.path("options"), optionsPerUnit, requireMinimums));
        line.putArray("itemDiscounts");
        long subtotal = (item.path("price").asLong() + optionsPerUnit[0]) * quantity;
        line.put("optionsTotal", optionsPerUnit[0] * quantity);
        ObjectNode itemTotal = line.putObject("itemTotal");
        itemTotal.put("preDiscountSubtotal", subtotal);
        itemTotal.put("displayPreDiscountSubtotal", State.display(subtotal));
        return line;
    }

    private ArrayNode options(List<JsonNode> optionGroups, JsonNode requested, long[] sum, boolean requireMinimums) {
        ArrayNode options = State.arr();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonNode option : requested) {
            String itemId = State.text(option, "itemId");
            JsonNode optionGroup = null;
            JsonNode optionItem = null;
            for (JsonNode candidateGroup : optionGroups) {
                if (option.hasNonNull("groupId") && !candidateGroup.path("groupId").asText().equals(option.path("groupId").asText())) {
                    continue;
                }
                for (JsonNode candidate : candidateGroup.path("items")) {
                    if (optionItem == null && candidate.path("itemId").asText().equals(itemId)) {
                        optionGroup = candidateGroup;
                        optionItem = candidate;
                    }
                }
            }
            if (optionItem == null) {
                throw ApiError.badRequest("INVALID_OPTION", "Option " + itemId + " does not belong to this item.");
            }
            int quantity = option.has("quantity") && option.path("quantity").asInt() > 0 ? option.path("quantity").asInt() : 1;
            String optionGroupId = optionGroup.path("groupId").asText();
            counts.put(optionGroupId, (counts.containsKey(optionGroupId) ? counts.get(optionGroupId) : 0) + quantity);
            List<JsonNode> nestedGroups = new ArrayList<>();
            for (JsonNode nested : optionItem.path("optionGroups")) {
                nestedGroups.add(nested);
            }
            long[] nestedSum = new long[1];
            ObjectNode sub = options.addObject();
            sub.put("itemId", itemId);
            sub.put("orderItemId", state.newId("option"));
            sub.putObject("group").put("groupId", optionGroupId);
            sub.put("quantity", quantity);
            sub.put("unitPrice", optionItem.path("price").asLong());
            sub.put("displayInfoTitle", optionItem.path("displayInfo").path(0).path("title").asText());
            sub.set("options", options(nestedGroups, option.path("options"), nestedSum, requireMinimums));
            sub.putArray("itemDiscounts");
            sum[0] += (optionItem.path("price").asLong() + nestedSum[0]) * quantity;
        }
        for (JsonNode optionGroup : optionGroups) {
            int count = counts.containsKey(optionGroup.path("groupId").asText()) ? counts.get(optionGroup.path("groupId").asText()) : 0;
            int min = optionGroup.path("minItemSelections").asInt();
            int max = optionGroup.path("maxItemSelections").asInt();
            String title = optionGroup.path("displayInfo").path(0).path("title").asText(optionGroup.path("groupId").asText());
            if (requireMinimums && (optionGroup.path("selectionMandatory").asBoolean() && count < Math.max(1, min) || count < min)) {
                throw ApiError.badRequest("MIN_OPTIONS_NOT_SELECTED", "Please choose at least " + Math.max(1, min) + " of " + title + ".");
            }
            if (max > 0 && count > max) {
                throw ApiError.badRequest("MAX_OPTIONS_EXCEEDED", "Please choose at most " + max + " of " + title + ".");
            }
        }
        return options;
    }

    // ---- totals ----

    private Object total(Router.Call call) {
        return recalculate(order(call.var("orderId"))).get("orderTotal");
    }

    /**
     * Works out the order's totals in thousandths: subtotal of the lines, discounts (never more
     * than the subtotal), the store's tax on the rest rounded to cents, the delivery charge, the
     * gratuity, and the total; display values are in currency units.
     */
    ObjectNode recalculate(ObjectNode order) {
        ObjectNode store = state.store(order.path("locationId").asText());
        long subtotal = 0;
        long optionsTotal = 0;
        int count = 0;
        for (JsonNode line : order.path("orderItems")) {
            subtotal += line.path("itemTotal").path("preDiscountSubtotal").asLong();
            optionsTotal += line.path("optionsTotal").asLong();
            count += line.path("quantity").asInt();
        }
        long discount = 0;
        for (JsonNode orderDiscount : order.path("orderDiscounts")) {
            discount += orderDiscount.path("appliedDiscount").asLong();
        }
        discount = Math.min(discount, subtotal);
        double taxRate = store == null ? 0 : store.path("taxRate").asDouble();
        long tax = Math.round((subtotal - discount) * taxRate / 10.0) * 10;
        long charges = 0;
        ObjectNode total = State.obj();
        ArrayNode chargeList = total.putObject("chargeSummary").putArray("charges");
        if (store != null && isDelivery(order) && store.path("deliveryFee").asLong() > 0) {
            charges = store.path("deliveryFee").asLong();
            ObjectNode charge = chargeList.addObject();
            charge.put("chargeDescription", "Delivery fee");
            charge.put("chargeApplied", charges);
            charge.put("displayChargeApplied", State.display(charges));
        }
        long gratuity = order.path("gratuity").asLong();
        long sum = subtotal - discount + tax + charges + gratuity;
        total.put("total", sum);
        total.put("preDiscountSubtotal", subtotal);
        total.put("subtotal", subtotal - discount);
        total.put("optionsTotal", optionsTotal);
        total.put("totalDiscountApplied", discount);
        total.put("taxTotal", tax);
        total.put("chargeTotal", charges);
        total.put("gratuity", gratuity);
        total.put("displayTotal", State.display(sum));
        total.put("displaySubtotal", State.display(subtotal));
        total.put("displayTotalDiscountApplied", State.display(discount));
        total.put("displayGratuity", State.display(gratuity));
        ArrayNode taxes = total.putObject("taxSummary").putArray("taxes");
        if (tax > 0) {
            ObjectNode taxEntry = taxes.addObject();
            taxEntry.put("taxDescription", store.path("taxDescription").asText("Sales tax"));
            taxEntry.put("taxAmountApplied", tax);
            taxEntry.put("displayTaxAmountApplied", State.display(tax));
        }
        order.set("orderTotal", total);
        order.putObject("itemsCountDetails").put("totalItemsCount", count);
        return order;
    }

    // ---- offers on an order ----

    /**
     * The subtotal of a list of lines sent by the app, from their item totals, else priced from the
     * menu (the app sends only the items, options and quantities), else from their unit prices.
     */
    private long subtotalOf(JsonNode lines) {
        long subtotal = 0;
        for (JsonNode line : lines) {
            long itemTotal = line.path("itemTotal").path("preDiscountSubtotal").asLong();
            if (itemTotal <= 0) {
                try {
                    itemTotal = line(line, "offer-check", false).path("itemTotal").path("preDiscountSubtotal").asLong();
                } catch (ApiError e) {
                    itemTotal = line.path("unitPrice").asLong() * Math.max(1, line.path("quantity").asInt());
                }
            }
            subtotal += itemTotal;
        }
        return subtotal;
    }

    /** The discount an offer gives on a subtotal, in thousandths; 0 when it does not apply. */
    static long discountOf(JsonNode offer, long subtotal) {
        if (subtotal < offer.path("minSubtotal").asLong()) {
            return 0;
        }
        long discount = offer.has("percentOff")
                ? Math.round(subtotal * offer.path("percentOff").asDouble() / 100 / 10.0) * 10
                : offer.path("discountAmount").asLong();
        return Math.min(discount, subtotal);
    }

    private Object orderOffers(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        long subtotal = subtotalOf(call.json().path("orderItems"));
        ArrayNode applicable = State.arr();
        int points = user.path("loyalty").path("confirmedPoints").asInt();
        for (JsonNode offer : State.arr(state.seed, "offers")) {
            if (offer.path("loyaltyRedemption").asBoolean() && points >= offer.path("pointsCost").asInt()) {
                ObjectNode orderOffer = orderOffer(offer, null);
                orderOffer.put("availablePoints", points);
                applicable.add(orderOffer);
            }
        }
        for (ObjectNode distributed : LoyaltyApi.activeOffers(state, user)) {
            JsonNode offer = state.offers.get(distributed.path("offerId").asText());
            if (offer != null && offer.path("orderOffer").asBoolean() && discountOf(offer, subtotal) > 0) {
                ObjectNode orderOffer = orderOffer(offer, distributed.path("distributedOfferId").asText());
                orderOffer.put("discountAmount", discountOf(offer, subtotal));
                applicable.add(orderOffer);
            }
        }
        ObjectNode response = State.obj();
        response.set("applicableOffers", applicable);
        return response;
    }

    private static ObjectNode orderOffer(JsonNode offer, String distributedOfferId) {
        ObjectNode orderOffer = State.obj();
        orderOffer.put("offerId", offer.path("offerId").asText());
        orderOffer.put("distributedOfferId", distributedOfferId);
        orderOffer.put("title", offer.path("title").asText());
        orderOffer.put("smallImage", offer.path("smallImage").asText(null));
        orderOffer.put("variablePoints", offer.path("loyaltyRedemption").asBoolean());
        orderOffer.put("variableAmount", false);
        orderOffer.put("discountAmount", offer.path("discountAmount").asLong());
        orderOffer.put("pointsCost", offer.path("pointsCost").asInt());
        return orderOffer;
    }

    private Object applyDiscount(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        ObjectNode order = openOrder(call.var("orderId"));
        JsonNode request = call.json();
        ObjectNode offer = state.offers.get(String.valueOf(State.text(request, "offerId")));
        String distributedOfferId = State.text(request, "distributedOfferId");
        long subtotal = 0;
        for (JsonNode line : order.path("orderItems")) {
            subtotal += line.path("itemTotal").path("preDiscountSubtotal").asLong();
        }
        ObjectNode discount = State.obj();
        // The app takes a discount's id for the offer's id (it marks and removes the applied offer by it).
        discount.put("discountId", offer == null ? null : offer.path("offerId").asText());
        long amount;
        if (offer != null && offer.path("loyaltyRedemption").asBoolean()) {
            int pointsToSpend = request.path("pointsToSpend").asInt();
            int cost = Math.max(1, offer.path("pointsCost").asInt());
            if (pointsToSpend <= 0 || pointsToSpend % cost != 0) {
                throw ApiError.badRequest("INVALID_POINTS", "Points are spent in steps of " + cost + ".");
            }
            if (pointsToSpend > user.path("loyalty").path("confirmedPoints").asInt()) {
                throw ApiError.badRequest("INSUFFICIENT_POINTS", "You do not have enough points.");
            }
            amount = Math.min(subtotal, pointsToSpend / cost * offer.path("discountAmount").asLong());
            discount.put("pointsToSpend", pointsToSpend);
        } else {
            ObjectNode distributed = distributedOfferId == null ? null : LoyaltyApi.findOffer(user, distributedOfferId);
            if (offer == null || distributed == null || !LoyaltyApi.activeOffers(state, user).contains(distributed)) {
                throw ApiError.notFound("OFFER_NOT_FOUND", "This offer is not available.");
            }
            amount = discountOf(offer, subtotal);
            if (amount <= 0) {
                throw ApiError.badRequest("OFFER_NOT_APPLICABLE", "This offer does not apply to the order.");
            }
            discount.put("distributedOfferId", distributedOfferId);
        }
        discount.put("offerId", offer.path("offerId").asText());
        discount.put("description", offer.path("title").asText());
        discount.put("appliedDiscount", amount);
        ArrayNode discounts = State.arr();
        discounts.add(discount);
        order.set("orderDiscounts", discounts);
        recalculate(order);
        ObjectNode response = State.obj();
        response.put("orderId", order.path("orderId").asText());
        response.set("orderTotal", order.get("orderTotal"));
        return response;
    }

    private Object removeDiscount(Router.Call call) {
        state.requireUser(call);
        ObjectNode order = openOrder(call.var("orderId"));
        String offerId = State.text(call.json(), "offerId");
        ArrayNode discounts = State.arr(order, "orderDiscounts");
        for (int i = 0; i < discounts.size(); i++) {
            JsonNode discount = discounts.get(i);
            if (discount.path("offerId").asText().equals(offerId) || discount.path("distributedOfferId").asText().equals(offerId)) {
                discounts.remove(i);
                recalculate(order);
                ObjectNode response = State.obj();
                response.put("orderId", order.path("orderId").asText());
                response.set("orderTotal", order.get("orderTotal"));
                return response;
            }
        }
        throw ApiError.notFound("DISCOUNT_NOT_FOUND", "No discount of offer " + offerId + " on this order.");
    }

    // ---- history, copy, presets ----

    private Object history(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode order : state.orders.values()) {
            if ("CLOSED".equals(order.path("status").asText()) && user.path("userId").asText().equals(order.path("accountId").asText())) {
                mine.add(order);
            }
        }
        Collections.reverse(mine);
        return State.page(mine, "orders", call.queryInt("count", mine.size()), call.queryInt("page", 0));
    }

    /**
     * Places a closed, paid pickup order of one menu item for a user at a store, as checking out
     * does, so that tests can set up an order history.
     */
    ObjectNode pastOrder(ObjectNode user, String storeId, String itemId, String groupId, int quantity) {
        ObjectNode store = state.requireStore(storeId);
        ObjectNode order = State.obj();
        order.put("orderId", state.newId("order"));
        order.put("clientId", State.arr(state.seed, "clients").path(0).path("clientId").asText());
        order.put("locationId", storeId);
        order.put("locationName", store.path("title").asText());
        order.put("merchantId", store.path("merchantId").asText());
        order.put("orderType", "PICKUP");
        order.put("gratuity", 0);
        order.putArray("orderDiscounts");
        ObjectNode request = State.obj();
        request.put("itemId", itemId);
        request.put("groupId", groupId);
        request.put("quantity", quantity);
        order.putArray("orderItems").add(line(request, state.newId("line")));
        ObjectNode customer = order.putObject("customer");
        customer.put("customerId", user.path("userId").asText());
        customer.put("firstName", user.path("firstName").asText());
        customer.put("lastName", user.path("lastName").asText());
        order.put("accountId", user.path("userId").asText());
        order.put("orderFulfillTime", state.nowText());
        order.put("closedTime", state.nowText());
        order.put("orderNumber", String.valueOf(state.nextNumber()));
        order.put("status", "CLOSED");
        ObjectNode payment = order.putArray("checks").addObject().putArray("payments").addObject();
        payment.put("cardType", "VISA");
        payment.put("lastFour", "1111");
        recalculate(order);
        state.orders.put(order.path("orderId").asText(), order);
        return order;
    }

    private Object copy(Router.Call call) {
        ObjectNode user = state.requireUser(call);
        ObjectNode source = order(call.var("orderId"));
        if (!user.path("userId").asText().equals(source.path("accountId").asText())) {
            throw ApiError.notFound("ORDER_NOT_FOUND", "No order " + call.var("orderId"));
        }
        if (state.store(source.path("locationId").asText()) == null) {
            throw ApiError.notFound("LOCATION_NOT_FOUND", "The location of this order is gone.");
        }
        ObjectNode copy = State.obj();
        copy.put("orderId", state.newId("order"));
        copy.put("clientId", source.path("clientId").asText());
        copy.put("status", "OPEN");
        copy.put("createdDate", state.nowText());
        copy.put("locationId", source.path("locationId").asText());
        copy.put("locationName", source.path("locationName").asText());
        copy.put("merchantId", source.path("merchantId").asText());
        copy.put("orderType", source.path("orderType").asText());
        copy.set("customer", source.get("customer"));
        copy.set("delivery", source.get("delivery"));
        copy.put("gratuity", 0);
        copy.putArray("orderDiscounts");
        copy.putArray("checks");
        ArrayNode lines = copy.putArray("orderItems");
        for (JsonNode line : source.path("orderItems")) {
            try {
                lines.add(line(requestOf(line), state.newId("line")));
            } catch (ApiError e) {
                // An item or option that left the menu is dropped from the copy.
            }
        }
        state.orders.put(copy.path("orderId").asText(), copy);
        return recalculate(copy);
    }

    /** Turns an order line back into the add-item request that made it. */
    private static ObjectNode requestOf(JsonNode line) {
        ObjectNode request = State.obj();
        request.put("itemId", line.path("itemId").asText());
        request.put("groupId", line.path("group").path("groupId").asText(null));
        request.put("quantity", line.path("quantity").asInt(1));
        request.put("itemInstructions", line.path("itemInstructions").asText(null));
        ArrayNode options = request.putArray("options");
        for (JsonNode option : line.path("options")) {
            options.add(requestOf(option));
        }
        return request;
    }

    private Object preset(Router.Call call) {
        if (state.client(call.header("clientId")) == null) {
            throw ApiError.badRequest("INVALID_CLIENT", "Unknown or missing client id.");
        }
        for (JsonNode preset : State.arr(state.seed, "presetOrders")) {
            if (preset.path("shortCode").asText().equalsIgnoreCase(call.var("code"))) {
                ObjectNode body = State.without(preset, "shortCode");
                if ("TODAY".equals(preset.path("dateSelectionMode").asText())) {
                    body.put("requestedFulfillDate", state.nowText().substring(0, 10));
                }
                return body;
            }
        }
        throw ApiError.notFound("PRESETORDER_NOT_FOUND", "No easy order has the code " + call.var("code") + ".");
    }
}
