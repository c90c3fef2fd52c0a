/*
 * Covers order creation, item adding and order viewing through openOrder(), plus the availability
 * check for an unknown store. Each step is judged by the listener callback that answer() sees
 * last.
 */
package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.services.order.OrderAvailabilityCheckListener;
import com.ce.sdk.services.order.OrderAvailabilityCheckService;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.ViewOrderService;

import org.junit.Test;

public class OrderServicesTest extends SdkServiceTestSupport {

    @Test
    public void anOrderIsCreatedFilledAndViewed() throws Exception {
        String orderId = openOrder("item-chicken");
        // openOrder() leaves the add item reply in answer, so this reads that reply directly; the
        // subtotal is compared as an int, 18580 for two of item-chicken.
        assertEquals(18580, this.<AddOrderItemResponse>answer("onOrderItemAddSuccess").getOrderTotal().getPreDiscountSubtotal());
        ViewOrderService view = bind(ViewOrderService.class);
        view.setOrderViewListener(listener(OrderViewListener.class));
        view.viewOrder(orderId);
        Order order = answer("onOrderViewSuccess");
        assertEquals("Downtown Crossing", order.getLocationName());
        // The quantity of 2 comes from openOrder(), which always adds two of the item.
        assertEquals(2, order.getOrderItems().get(0).getQuantity());

        // A second order is opened, but its add step must fail; openOrder() has already settled
        // the services, so assertError reads that failure.
        openOrder("item-none");
        assertError("onOrderItemAddError", "ITEM_NOT_FOUND");
    }

    @Test
    public void availabilityOfAnUnknownStoreReachesTheErrorListener() throws Exception {
        OrderAvailabilityCheckService service = bind(OrderAvailabilityCheckService.class);
        service.setOrderAvailabilityCheckListener(listener(OrderAvailabilityCheckListener.class));
        service.checkOrderAvailability("store-nowhere", null, null, null);
        assertError("orderAvailabilityCheckError", "LOCATION_NOT_FOUND");
    }
}
