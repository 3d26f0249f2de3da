package com.drasatia.presentation;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** An interface answered from a table: method name to value (a zero or null for the rest). */
public final class Fake
{
    private Fake ()
    {
    }

    /** pAnswers: method name, value, method name, value, ... */
    public static <T> T of (Class<T> pType, Object... pAnswers)
    {
        final Map<String, Object> answers = new HashMap<String, Object> ();
        for (int i = 0; i < pAnswers.length; i += 2)
        {
            answers.put ((String) pAnswers[i], pAnswers[i + 1]);
        }
        return pType.cast (Proxy.newProxyInstance (Fake.class.getClassLoader (), new Class<?>[] {pType}, (proxy, method, args) -> {
            if (answers.containsKey (method.getName ()))
            {
                return answers.get (method.getName ());
            }
            Class<?> type = method.getReturnType ();
            return type.isPrimitive () && type != void.class ? Array.get (Array.newInstance (type, 1), 0) : null;
        }));
    }
}
