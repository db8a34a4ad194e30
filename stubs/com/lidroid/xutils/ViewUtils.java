// Stand-in for xUtils 2.x com.lidroid.xutils.ViewUtils: annotation-driven view injection by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Works on the declared members of the handler's class and its superclasses (a screen may reuse
 * a parent screen's views and clicks): {@link ContentView} calls
 * setContentView(int), {@link ViewInject} fields get the view with that id (left as they are when
 * no such view exists), {@link OnClick} methods become the click listener of each found view.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        injectObject(activity, activity, null);
    }

    public static void inject(View view) {
        injectObject(view, null, view);
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, null, root);
    }

    private static View findView(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    private static void injectObject(final Object handler, Activity activity, View root) {
        Class<?> handlerType = handler.getClass();

        ContentView contentView = handlerType.getAnnotation(ContentView.class);
        if (contentView != null) {
            try {
                Method setContentView = handlerType.getMethod("setContentView", int.class);
                setContentView.invoke(handler, contentView.value());
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        for (Class<?> type = handlerType; type != null && !type.getName().startsWith("android."); type = type.getSuperclass()) {
            injectMembers(handler, type, activity, root);
        }
    }

    private static void injectMembers(final Object handler, Class<?> handlerType, Activity activity, View root) {
        for (Field field : handlerType.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View view = findView(activity, root, viewInject.value());
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        for (final Method method : handlerType.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = findView(activity, root, id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(handler, v);
                            } catch (InvocationTargetException e) {
                                throw unwrap(e);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RuntimeException(cause);
    }
}
