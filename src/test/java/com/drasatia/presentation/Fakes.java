package com.drasatia.presentation;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

/** Interface fakes for rule tests: answers given by method name, calls written to a log. */
public final class Fakes
{
    private Fakes ()
    {
    }

    /**
     * pAnswers: method name, answer, method name, answer, ... Other methods answer null, false or
     * 0. An answer that is a Function of the arguments is applied to them. With a log, each call
     * is added to it as "name(arg,...)".
     */
    @SuppressWarnings ("unchecked")
    public static <T> T fake (Class<T> pType, List<String> pLog, Object... pAnswers)
    {
        Map<String, Object> answers = new HashMap<String, Object> ();
        for (int i = 0; i < pAnswers.length; i += 2)
        {
            answers.put ((String) pAnswers[i], pAnswers[i + 1]);
        }
        return pType.cast (Proxy.newProxyInstance (Fakes.class.getClassLoader (), new Class<?>[] {pType}, (proxy, method, args) -> {
            if (pLog != null && method.getDeclaringClass () != Object.class)
            {
                String call = method.getName () + "(" + (args == null ? "" : Arrays.toString (args).replaceAll ("[\\[\\] ]", "")) + ")";
                pLog.add (call);
            }
            if (method.getDeclaringClass () == Object.class)
            {
                return method.getName ().equals ("equals") ? proxy == args[0]
                    : method.getName ().equals ("hashCode") ? System.identityHashCode (proxy) : pType.getSimpleName ();
            }
            if (answers.get (method.getName ()) instanceof Function)
            {
                return ((Function<Object[], Object>) answers.get (method.getName ())).apply (args);
            }
            if (answers.containsKey (method.getName ()))
            {
                return answers.get (method.getName ());
            }
            Class<?> type = method.getReturnType ();
            if (type == boolean.class)
            {
                return false;
            }
            return type == long.class ? (Object) 0L : type.isPrimitive () && type != void.class ? (Object) 0 : null;
        }));
    }

    public static <T> T fake (Class<T> pType, Object... pAnswers)
    {
        return fake (pType, null, pAnswers);
    }

    /** An event of type pType on the object (pObjectType, pId) of publication 1. */
    public static IOEvent event (int pType, int pObjectType, int pId, IOObject pObject)
    {
        IOHashKey key = new IOHashKey (pObjectType, pId, 1);
        return fake (IOEvent.class, "getType", pType, "getObjectKey", key, "getObjectKeys", new IOHashKey[] {key}, "getObject", pObject);
    }

    /** A relation event of type pType from (pObjectType, pId) to (pOtherType, pOtherId). */
    public static IOEvent relation (int pType, int pObjectType, int pId, int pOtherType, int pOtherId, IOObject pObject)
    {
        IOHashKey key = new IOHashKey (pObjectType, pId, 1);
        return fake (IOEvent.class, "getType", pType, "getObjectKey", key, "getObjectKeys", new IOHashKey[] {key}, "getObject", pObject,
            "isRelationEvent", true, "getRelationObjectKey", new IOHashKey (pOtherType, pOtherId, 1));
    }
}
