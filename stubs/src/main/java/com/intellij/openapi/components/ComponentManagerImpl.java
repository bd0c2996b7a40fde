// Stand-in for the IntelliJ Platform, written from the plug-in's calls.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Base of the application and the projects: a service registry and a message bus.
 * Registration: {@code registerService(Foo.class, () -> instance)} or {@code registerService(Foo.class, FooImpl.class)};
 * either way the service is made on its first {@code getService} and disposed with this container when it is a Disposable.
 */
public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager {
    private final Map<Class<?>, Supplier<?>> factories = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final MessageBusImpl messageBus;
    private volatile boolean disposed;

    protected ComponentManagerImpl(ComponentManagerImpl parent) {
        messageBus = new MessageBusImpl(parent == null ? null : parent.messageBus);
    }

    public <T> void registerService(Class<T> serviceClass, Supplier<? extends T> factory) {
        services.remove(serviceClass);
        factories.put(serviceClass, factory);
    }

    /** The implementation is built with a constructor taking this container (Project/Application), or a no-arg one. */
    public void registerService(Class<?> serviceClass, Class<?> implementationClass) {
        services.remove(serviceClass);
        factories.put(serviceClass, () -> instantiate(implementationClass));
    }

    /** Makes an instance with a constructor taking this container, or else a no-arg constructor. */
    public Object instantiate(Class<?> implementationClass) {
        try {
            for (Constructor<?> c : implementationClass.getDeclaredConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(this)) {
                    c.setAccessible(true);
                    return c.newInstance(this);
                }
            }
            Constructor<?> c = implementationClass.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + implementationClass.getName(), e);
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            synchronized (this) {
                service = services.get(serviceClass);
                Supplier<?> factory = factories.get(serviceClass);
                if (service == null && factory != null) {
                    service = factory.get();
                    services.put(serviceClass, service);
                    if (service instanceof Disposable) {
                        Disposer.register(this, (Disposable) service);
                    }
                }
            }
        }
        return serviceClass.cast(service);
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /** Called by {@code Disposer.dispose(this)} after the services and other children are disposed. */
    @Override
    public void dispose() {
        disposed = true;
        messageBus.dispose();
    }
}
