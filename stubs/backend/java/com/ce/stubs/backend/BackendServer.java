/*
 * Stand-in for the brand's REST backend, which cannot be had. Used by the tests and by the run
 * command; it is not part of the app.
 */
package com.ce.stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small working replacement of the brand's REST backend on 127.0.0.1: the endpoints the SDK
 * calls, with their paths, headers and JSON bodies, over in-memory data seeded from
 * /backend-seed.json. Each start has its own fresh data.
 */
public final class BackendServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;

    private BackendServer(HttpServer server, ExecutorService executor, State state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /**
     * Starts a backend with fresh seed data.
     *
     * @param port the port to listen on, 0 for any free one
     * @return the running backend
     */
    public static BackendServer start(int port) {
        State state = State.loadSeed();
        Router router = new Router(state);
        new AccountsApi(state).register(router);
        new StoresApi(state).register(router);
        new OrdersApi(state).register(router);
        new PaymentApi(state).register(router);
        new LoyaltyApi(state).register(router);
        new ConfigApi(state).register(router);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "backend-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            server.createContext("/", router);
            server.setExecutor(executor);
            server.start();
            return new BackendServer(server, executor, state);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    /** Returns the port the backend listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Returns the base URL to give the SDK, "http://127.0.0.1:" and the port. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Moves the backend's clock forward, so that tests can let tokens, offers and messages expire.
     *
     * @param seconds how far to move it
     */
    public void advanceClock(long seconds) {
        synchronized (state) {
            state.advanceClock(seconds * 1000);
        }
    }

    /**
     * Gives a user confirmed points (or takes them, when negative) with a history entry, as an
     * order or a check-in does, so that tests can set up a balance and a history.
     *
     * @param email       the user's email
     * @param points      the points
     * @param status      the entry's loyaltyTransactionStatus, e.g. CONFIRMED or EXPIRED
     * @param description the entry's description
     */
    public void addPoints(String email, int points, String status, String description) {
        synchronized (state) {
            LoyaltyApi.addPoints(state, state.userByEmail(email), points, status, description, null);
        }
    }

    /**
     * Sets one of a store's payment attributes (those init-payment returns), so that tests can
     * switch Google Pay on or give a provider's key, e.g. "androidpayenabled" = "true".
     *
     * @param storeId the store
     * @param key     the attribute
     * @param value   its value
     */
    public void setPaymentAttribute(String storeId, String key, String value) {
        synchronized (state) {
            State.obj(state.requireStore(storeId), "paymentAttributes").put(key, value);
        }
    }

    /**
     * Places a closed, paid pickup order of a menu item for a user, as checking out does, so that
     * tests can set up an order history.
     *
     * @param email    the user's email
     * @param storeId  the store of the order
     * @param itemId   the menu item
     * @param groupId  the menu group of the item
     * @param quantity how many
     * @return the order's id
     */
    public String addPastOrder(String email, String storeId, String itemId, String groupId, int quantity) {
        synchronized (state) {
            return new OrdersApi(state).pastOrder(state.userByEmail(email), storeId, itemId, groupId, quantity)
                    .path("orderId").asText();
        }
    }

    /**
     * Sets the oldest app version that the backend still serves on Android, as a release that
     * requires an upgrade does.
     *
     * @param version the minimum version, e.g. "9.0"
     */
    public void requireAppVersion(String version) {
        synchronized (state) {
            State.obj(State.obj(state.seed, "appCompatibility"), "android").put("minimumVersion", version);
        }
    }

    /**
     * Tells whether a user has the device registered for push, so that tests can see a
     * registration and its end.
     *
     * @param email    the user's email
     * @param deviceId the device's id, its push token
     * @return true while the device is registered
     */
    public boolean hasDevice(String email, String deviceId) {
        synchronized (state) {
            return state.userByEmail(email).path("devices").has(deviceId);
        }
    }

    /**
     * Replaces a menu image, as the brand's upload of a new picture does: it is served from now on,
     * with the backend's present time as its Last-Modified.
     *
     * @param name  the image's name in the seed's images folder, e.g. "salad-box.png"
     * @param image the new image file's bytes
     */
    public void replaceImage(String name, byte[] image) {
        synchronized (state) {
            state.putImage(name, image, state.now());
        }
    }

    /** Stops the backend. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Starts the backend on the port given (default 0, any free port), prints its base URL and
     * runs until the process is stopped.
     *
     * @param args the port, optional
     * @throws InterruptedException when the waiting thread is interrupted
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        System.out.println(backend.getBaseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
