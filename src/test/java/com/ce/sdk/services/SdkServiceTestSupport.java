package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.android.base.app.host.AppTestSupport;
import com.ce.android.base.app.host.ServiceHost;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Base of the SDK's service tests: a plain application, with the SDK set up as the app's
 * Application would set it from its brand, against the backend stand-in.
 */
@Config(application = Application.class)
public abstract class SdkServiceTestSupport extends AppTestSupport {

    /** The listener method that was called last, and its argument. */
    protected String called;
    protected Object answer;

    /**
     * Sets the SDK up, with a new LocalBroadcastManager: its instance is static, so the receivers of
     * an earlier test's services (never destroyed by the host) would otherwise still answer.
     */
    @Before
    public void configureSdk() throws ReflectiveOperationException {
        SDKContext.getContextInstance().setClientId("demo-client");
        SDKContext.getContextInstance().setClientSecret("demo-secret");
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A listener of the given interface that records each call in {@link #called} and {@link #answer}.
     */
    protected <L> L listener(Class<L> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getName();
            }
            called = method.getName();
            answer = args == null ? null : args[0];
            return null;
        }));
    }

    /**
     * Runs the started services and returns what the listener's given method received.
     */
    @SuppressWarnings("unchecked")
    protected <T> T answer(String method) {
        ServiceHost.settle();
        assertEquals(String.valueOf(answer), method, called);
        return (T) answer;
    }

    /**
     * Runs the started services and checks that the given error method received the backend's code.
     */
    protected void assertError(String method, String code) {
        IncentivioException e = answer(method);
        assertEquals(1004, e.getStatusCode());
        assertEquals(code, e.getErrorMessage());
    }

    /**
     * Signs the seeded user in as the screens do and keeps the token in the SDK's context.
     */
    protected void signIn() throws IncentivioException {
        AuthenticationService service = bind(AuthenticationService.class);
        service.setAuthenticationServiceListener(listener(AuthenticationServiceListener.class));
        service.requestAuthenticationToken(new AuthenticationRequest(USER, PASSWORD));
        AuthenticationResponse response = answer("onAuthenticationServiceSuccess");
        SDKContext.getContextInstance().setAccessToken(response.getAccessToken());
        SDKContext.getContextInstance().setAccountID(response.getAccountId());
    }

    /**
     * Opens a pickup order at the downtown store and adds two of an item, as the order screens
     * do; returns the order's id, with the add item reply in {@link #answer}.
     */
    protected String openOrder(String itemId) throws IncentivioException {
        CreateOrderService create = bind(CreateOrderService.class);
        create.setOrderCreationListener(listener(OrderCreationListener.class));
        Order order = new Order();
        order.setLocationId("store-downtown");
        order.setOrderType("PICKUP");
        create.createOrder(order);
        String orderId = this.<CreateOrderResponse>answer("onOrderCreationSuccess").getOrderId();
        AddOrderItemService add = bind(AddOrderItemService.class);
        add.setAddOrderItemListener(listener(AddOrderItemListener.class));
        AddOrderItemRequest item = new AddOrderItemRequest();
        item.setItemId(itemId);
        item.setQuantity(2);
        add.addOrderItem(orderId, item);
        ServiceHost.settle();
        return orderId;
    }
}
