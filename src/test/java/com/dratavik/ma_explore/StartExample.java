/*
 * Each requested call runs in order after one launch. After every call the test settles for a
 * second and prints the call's result and any new Unity messages. The printed field counts the
 * messages already shown, so each print lists only new ones.
 */
package com.dratavik.ma_explore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Starts the app under Robolectric and plays the Unity engine's part: the calls named in the system
 * property "calls" (space separated, "name" or "name:argument") are made as the game would make them,
 * and every message that reaches Unity is printed.
 * mvn test -Dtest=StartExample -Dcalls="unityIsChrist unityShowToast:Hello"
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private int printed;

    @Test
    public void start() throws Exception {
        Host host = new Host().serve(new File("stubs/server"));
        ActivityController<MainActivity> controller = host.launch();
        MainActivity activity = controller.get();
        Host.settle(() -> false, 1500);
        print();
        // A missing or empty property splits into a single empty string, which is skipped.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) {
                continue;
            }
            String name = call.split(":", 2)[0];
            // Only the first colon splits, so an argument may contain colons: unityShowToast:a:b
            // passes a:b.
            String arg = call.contains(":") ? call.split(":", 2)[1] : null;
            Method method = find(name, arg == null ? 0 : 1);
            method.setAccessible(true);
            // An int parameter gets the argument parsed as a number, so a non-number throws
            // NumberFormatException; any other parameter gets the string as it is.
            Object result = arg == null ? method.invoke(activity)
                    : method.invoke(activity, method.getParameterTypes()[0] == int.class ? (Object) Integer.valueOf(arg) : arg);
            Host.settle(() -> false, 1000);
            System.out.println("call " + call + (method.getReturnType() == void.class ? "" : " -> " + result));
            print();
        }
        controller.pause().stop().destroy();
        host.stop();
    }

    private Method find(String name, int params) {
        for (Method m : MainActivity.class.getDeclaredMethods()) {
            // The first declared method with a matching name and argument count wins; inherited
            // methods are not searched.
            if (m.getName().equals(name) && m.getParameterCount() == params) {
                return m;
            }
        }
        throw new IllegalArgumentException("MainActivity has no " + name + " with " + params + " argument(s)");
    }

    private void print() {
        List<String> messages = Host.unityMessages();
        for (; printed < messages.size(); printed++) {
            System.out.println("to Unity: " + messages.get(printed));
        }
    }
}
