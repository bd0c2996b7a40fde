// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.util.messages.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each published call to the subscribers of the topic on this bus, then on its child buses
 * (the application's bus is the parent of every project's bus).
 */
public final class MessageBusImpl implements MessageBus {
    private final MessageBusImpl parent;
    private final List<MessageBusImpl> children = new CopyOnWriteArrayList<>();
    private final Map<Topic<?>, List<Object>> subscribers = new ConcurrentHashMap<>();
    private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();

    /** @param parent the bus whose publishers also reach this one, or null */
    public MessageBusImpl(MessageBusImpl parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /** Detaches this bus from its parent. */
    public void dispose() {
        // This stub's disposal only detaches the bus from its parent; disposing the platform's bus
        // also ends its connections and child buses.
        if (parent != null) {
            parent.children.remove(this);
        }
    }

    @Override
    public MessageBusConnection connect() {
        return new Connection();
    }

    @Override
    public MessageBusConnection connect(Disposable parentDisposable) {
        Connection connection = new Connection();
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    @Override
    public <L> L syncPublisher(Topic<L> topic) {
        return topic.getListenerClass().cast(publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
                topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "publisher of " + topic;
                    }
                    List<Object> all = new ArrayList<>();
                    collect(topic, all);
                    for (Object listener : all) {
                        invoke(method, listener, args);
                    }
                    return null;
                })));
    }

    private void collect(Topic<?> topic, List<Object> into) {
        into.addAll(subscribers.getOrDefault(topic, List.of()));
        for (MessageBusImpl child : children) {
            child.collect(topic, into);
        }
    }

    private static void invoke(Method method, Object listener, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private final class Connection implements MessageBusConnection {
        private final Map<Topic<?>, List<Object>> mine = new ConcurrentHashMap<>();

        @Override
        public <L> void subscribe(Topic<L> topic, L handler) {
            mine.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
            subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
        }

        @Override
        public void disconnect() {
            mine.forEach((topic, handlers) -> subscribers.get(topic).removeAll(handlers));
            mine.clear();
        }
    }
}
