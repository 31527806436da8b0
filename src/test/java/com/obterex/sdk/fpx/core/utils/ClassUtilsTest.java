/*
 * Checks the reflection helpers in ClassUtils. invoke calls a public method that takes a Map,
 * found by name and including inherited methods, and gives null for an unknown name or a null
 * target. getInstance returns a class's static getInstance() result when there is one and
 * otherwise a new object. It gives null when the class is missing or is not of the expected type.
 * checkClass reports whether a class exists and fits that type.
 */
package com.obterex.sdk.fpx.core.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilsTest {

    public static class Base {
        public Object echo(Map<String, Object> params) {
            return params == null ? "no params" : params.get("value");
        }
    }

    public static class Target extends Base {
        /**
         * A single shared instance lets assertSame prove that getInstance() was used instead of
         * the constructor.
         */
        private static final Target sInstance = new Target();

        public static Target getInstance() {
            return sInstance;
        }

        /**
         * This private String overload shares the name echo, and the test expects "x" rather than
         * "private x", so invoke must pick the public Map method.
         */
        private Object echo(String value) {
            return "private " + value;
        }
    }

    public static class Plain extends Base {
    }

    @Test
    public void invokeFindsThePublicMapMethodInheritedOnesIncluded() {
        Target target = Target.getInstance();
        assertEquals("x", ClassUtils.invoke(target, "test", "echo", Collections.singletonMap("value", "x")));
        assertEquals("no params", ClassUtils.invoke(target, "test", "echo", null));
        assertNull(ClassUtils.invoke(target, "test", "missing", null));
        assertNull(ClassUtils.invoke(null, "test", "echo", null));
    }

    @Test
    public void getInstancePrefersGetInstanceThenTheConstructor() {
        assertSame(Target.getInstance(), ClassUtils.getInstance(Target.class.getName(), Base.class));
        assertTrue(ClassUtils.getInstance(Plain.class.getName(), Base.class) instanceof Plain);
        // Plain is not a String, so the type check makes getInstance give null.
        assertNull(ClassUtils.getInstance(Plain.class.getName(), String.class));
        assertNull(ClassUtils.getInstance("com.example.Missing", Base.class));
        assertTrue(ClassUtils.checkClass(Plain.class.getName(), Base.class));
        assertFalse(ClassUtils.checkClass("com.example.Missing", Base.class));
    }
}
