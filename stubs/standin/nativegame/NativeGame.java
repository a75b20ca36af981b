/*
 * Stand-in for the native game (the C++ side reached through JNI). Under Robolectric, with
 * instrumentedPackages=com.talmezo, the hub's `native` methods become plain methods that the
 * shadows in this package answer: each call is printed (when `print` is on) as
 * "native Class.method(args)" and kept in `calls`; the value-returning ones answer from `answers`,
 * which the host sets.
 */
package standin.nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeGame {
    /** Each native call, as "Class.method(args)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Answers by "Class.method:argument", or by "Class.method" for any argument. */
    public static final Map<String, Object> answers = new ConcurrentHashMap<>();
    public static volatile boolean print;

    private NativeGame() {
    }

    static Object call(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(format(args[i]));
        }
        String text = line.append(')').toString();
        calls.add(text);
        if (print) {
            System.out.println("native " + text);
        }
        Object answer = args.length > 0 ? answers.get(method + ":" + args[0]) : null;
        return answer != null ? answer : answers.get(method);
    }

    static boolean bool(Object answer) {
        return Boolean.TRUE.equals(answer);
    }

    private static String format(Object arg) {
        if (arg instanceof byte[]) {
            return "byte[" + ((byte[]) arg).length + "]";
        }
        if (arg instanceof Object[]) {
            return Arrays.toString((Object[]) arg);
        }
        return String.valueOf(arg);
    }

    /** The calls made to one method, e.g. count("Common.inputChanged"). */
    public static int count(String method) {
        int n = 0;
        synchronized (calls) {
            for (String c : calls) {
                if (c.startsWith(method + "(")) {
                    n++;
                }
            }
        }
        return n;
    }
}
