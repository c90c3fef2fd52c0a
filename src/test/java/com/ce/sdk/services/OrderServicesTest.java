package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.services.order.OrderAvailabilityCheckListener;
import com.ce.sdk.services.order.OrderAvailabilityCheckService;
import com.ce.sdk.services.order.OrderHistoryListener;
import com.ce.sdk.services.order.OrderHistoryService;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.ViewOrderService;
import com.ce.sdk.services.payment.MakePaymentListener;
import com.ce.sdk.services.payment.PaymentService;

import org.junit.Test;

public class OrderServicesTest extends SdkServiceTestSupport {

    @Test
    public void anOrderIsCreatedFilledAndViewed() throws Exception {
        String orderId = openOrder("item-chicken");
        assertEquals(18580, this.<AddOrderItemResponse>answer("onOrderItemAddSuccess").getOrderTotal().getPreDiscountSubtotal());
        ViewOrderService view = bind(ViewOrderService.class);
        view.setOrderViewListener(listener(OrderViewListener.class));
        view.viewOrder(orderId);
        Order order = answer("onOrderViewSuccess");
        assertEquals("Downtown Crossing", order.getLocationName());
        assertEquals(2, order.getOrderItems().get(0).getQuantity());

        openOrder("item-none");
        assertError("onOrderItemAddError", "ITEM_NOT_FOUND");
    }

    @Test
    public void availabilityOfAStore() throws Exception {
        OrderAvailabilityCheckService service = bind(OrderAvailabilityCheckService.class);
        service.setOrderAvailabilityCheckListener(listener(OrderAvailabilityCheckListener.class));
        service.checkOrderAvailability("store-downtown", null, null, null);
        assertTrue(this.<OrderAvailabilityResponse>answer("orderAvailabilityCheckSuccess").isPickupAvailable());
        service.checkOrderAvailability("store-nowhere", null, null, null);
        assertError("orderAvailabilityCheckError", "LOCATION_NOT_FOUND");
    }

    @Test
    public void aPaidOrderIsInTheHistory() throws Exception {
        signIn();
        String orderId = openOrder("item-chicken");
        PaymentService payment = bind(PaymentService.class);
        payment.setMakePaymentListener(listener(MakePaymentListener.class));
        MakePaymentRequest request = new MakePaymentRequest();
        request.setAmount(this.<AddOrderItemResponse>answer("onOrderItemAddSuccess").getOrderTotal().getTotal());
        request.setPaymentType(PaymentType.CARD_NOT_PRESENT);
        request.setPaymentToken("tok_4111111111111111");
        payment.makePayment(request, orderId, "EN");
        String number = this.<MakePaymentResponse>answer("onMakePaymentServiceSuccess").getOrderNumber();

        OrderHistoryService history = bind(OrderHistoryService.class);
        history.setOrderHistoryListener(listener(OrderHistoryListener.class));
        Paging paging = new Paging();
        paging.setCount(10);
        history.getOrderHistory(paging);
        assertEquals(number, this.<OrderHistoryResponse>answer("onGetOrderHistorySuccess").getOrders().get(0).getOrderNumber());
    }
}
