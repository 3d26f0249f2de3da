// Stand-in for the maker's component container: components made from .properties files, found by
// path. The global bus reads the classpath folder "globalbus/"; an application bus reads a webapp
// folder and falls back to the global bus.
package neo.nursery;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import com.drasatia.nursery.Inject;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;

/**
 * Component "/a/b/C" is the file "<root>/a/b/C.properties". Keys, applied in file order:
 * "$class" (required); "$scope=request" (one instance per request, else one per bus);
 * "$constructor=<path>" (made with that component as the one argument); "$proxy=<path>" (a
 * java.lang.reflect.Proxy of interface $class over that InvocationHandler component; no other
 * key applies); "Name=value" calls setName (the value itself for a String or boolean parameter,
 * else the component at that path); "Name.sub=value" calls addName("sub", value) when
 * there is no setter. @Inject fields are set from the key named like the field without its "m",
 * else from the component at "/" + the field type's name with dots as slashes. Then a public
 * doStartService() runs, if any; doStopService() runs at request end (request scope) or stop().
 * <p>
 * A bus replaces "${name}" by the system property of that name, else the value in the file
 * "localconfig/defaults.properties" beside the folder of the application bus (e.g.
 * "/WEB-INF/config"), which looks up paths it has no file for in the global bus.
 */
public class GlobalBus {

    private static final Logger LOGGER = Logger.getLogger(GlobalBus.class);

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    private static GlobalBus sGlobalBus;

    private final GlobalBus mParent;

    private final ServletContext mContext;

    private final String mRoot;

    /** The component paths under the root of this application bus (none for the global bus), listed once. */
    private final Set<String> mPaths = new TreeSet<String>();

    /** The settings of "${name}"; the application bus fills the global bus's. */
    private final Properties mDefaults;

    /** Read configurations by path; an empty map for a path without file. */
    private final Map<String, Map<String, String>> mConfigs = new HashMap<String, Map<String, String>>();

    /** Bus-scoped components in the order they were made. */
    private final Map<String, Object> mComponents = new LinkedHashMap<String, Object>();

    /** This thread's request-scoped components in the order they were made; null outside a request. */
    private final ThreadLocal<Map<String, Object>> mRequestComponents = new ThreadLocal<Map<String, Object>>();

    /** Paths this thread is making, to report cycles. */
    private final ThreadLocal<Set<String>> mMaking = new ThreadLocal<Set<String>>() {
        protected Set<String> initialValue() {
            return new HashSet<String>();
        }
    };

    private GlobalBus() {
        mParent = null;
        mContext = null;
        mRoot = "globalbus";
        mDefaults = new Properties();
    }

    /**
     * An application bus over the webapp folder pRoot of pContext.
     */
    public GlobalBus(ServletContext pContext, String pRoot) throws BusException {
        mParent = getGlobalBus();
        mDefaults = mParent.mDefaults;
        mContext = pContext;
        mRoot = pRoot.endsWith("/") ? pRoot.substring(0, pRoot.length() - 1) : pRoot;
        String defaults = mRoot.substring(0, mRoot.lastIndexOf('/') + 1) + "localconfig/defaults.properties";
        InputStream in = pContext.getResourceAsStream(defaults);
        if (in != null) {
            try {
                mDefaults.load(in);
                in.close();
            } catch (IOException e) {
                throw new BusException("Could not read " + defaults, e);
            }
        }
        collectPaths(mRoot + "/", mPaths);
    }

    public static synchronized GlobalBus getGlobalBus() {
        if (sGlobalBus == null) {
            sGlobalBus = new GlobalBus();
        }
        return sGlobalBus;
    }

    /**
     * Stops the global bus's components and forgets it; the next getGlobalBus() makes a new one.
     */
    public static synchronized void stopGlobalBus() {
        if (sGlobalBus != null) {
            sGlobalBus.stop();
            sGlobalBus = null;
        }
    }

    /**
     * The global bus's component at pPath, or null if it cannot be had.
     */
    public static Object lookupSafe(String pPath) {
        try {
            return getGlobalBus().lookup(pPath);
        } catch (Exception e) {
            LOGGER.warn("Could not look up " + pPath, e);
            return null;
        }
    }

    public Object lookup(String pPath) throws BusException {
        Map<String, String> config = getConfig(pPath);
        if (config.isEmpty()) {
            if (mParent != null) {
                return mParent.lookup(pPath);
            }
            throw new BusException("No component " + pPath);
        }
        if ("request".equals(config.get("$scope"))) {
            Map<String, Object> scope = mRequestComponents.get();
            if (scope == null) {
                throw new BusException("Request component " + pPath + " looked up outside a request");
            }
            Object component = scope.get(pPath);
            if (component == null) {
                component = make(pPath, config);
                scope.put(pPath, component);
            }
            return component;
        }
        synchronized (this) {
            Object component = mComponents.get(pPath);
            if (component == null) {
                component = make(pPath, config);
                mComponents.put(pPath, component);
            }
            return component;
        }
    }

    /**
     * Makes every bus-scoped component of this application bus; failures are logged.
     */
    public void start() {
        for (String path : mPaths) {
            if (!"request".equals(getConfig(path).get("$scope"))) {
                lookupLogged(path);
            }
        }
    }

    /**
     * Stops the bus-scoped components, last made first.
     */
    public void stop() {
        List<Object> components;
        synchronized (this) {
            components = new ArrayList<Object>(mComponents.values());
            mComponents.clear();
        }
        stopAll(components);
    }

    /**
     * Opens this thread's request scope and makes every request-scoped component; failures are
     * logged.
     */
    public void startRequest() {
        mRequestComponents.set(new LinkedHashMap<String, Object>());
        for (String path : mPaths) {
            if ("request".equals(getConfig(path).get("$scope"))) {
                lookupLogged(path);
            }
        }
    }

    /**
     * Stops this thread's request-scoped components, last made first, and closes the scope.
     */
    public void stopRequest() {
        Map<String, Object> scope = mRequestComponents.get();
        mRequestComponents.remove();
        if (scope != null) {
            stopAll(new ArrayList<Object>(scope.values()));
        }
    }

    private void lookupLogged(String pPath) {
        try {
            lookup(pPath);
        } catch (BusException e) {
            LOGGER.error("Could not start component " + pPath, e);
        }
    }

    private void stopAll(List<Object> pComponents) {
        Collections.reverse(pComponents);
        for (Object component : pComponents) {
            try {
                Method stop = findNoArgMethod(component, "doStopService");
                if (stop != null) {
                    stop.invoke(component);
                }
            } catch (Exception e) {
                LOGGER.error("Could not stop " + component.getClass().getName(), e);
            }
        }
    }

    private void collectPaths(String pFolder, Set<String> pPaths) {
        Set<String> resources = mContext.getResourcePaths(pFolder);
        if (resources == null) {
            return;
        }
        for (String resource : resources) {
            if (resource.endsWith("/")) {
                collectPaths(resource, pPaths);
            } else if (resource.endsWith(".properties")) {
                pPaths.add(resource.substring(mRoot.length(), resource.length() - ".properties".length()));
            }
        }
    }

    private synchronized Map<String, String> getConfig(String pPath) {
        Map<String, String> config = mConfigs.get(pPath);
        if (config == null) {
            config = new LinkedHashMap<String, String>();
            read(mRoot + pPath + ".properties", config);
            for (Map.Entry<String, String> entry : config.entrySet()) {
                entry.setValue(replaceVariables(entry.getValue()));
            }
            mConfigs.put(pPath, config);
        }
        return config;
    }

    /**
     * Puts the keys of the file into pConfig in file order (a key already there keeps its place).
     */
    private void read(String pFile, final Map<String, String> pConfig) {
        InputStream in = mContext != null ? mContext.getResourceAsStream(pFile)
                : GlobalBus.class.getClassLoader().getResourceAsStream(pFile);
        if (in == null) {
            return;
        }
        try {
            new Properties() {
                public synchronized Object put(Object pKey, Object pValue) {
                    pConfig.put(((String) pKey).trim(), ((String) pValue).trim());
                    return null;
                }
            }.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + pFile, e);
        }
    }

    private String replaceVariables(String pValue) {
        Matcher matcher = VARIABLE.matcher(pValue);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = System.getProperty(matcher.group(1), mDefaults.getProperty(matcher.group(1)));
            if (value == null) {
                LOGGER.warn("No default for ${" + matcher.group(1) + "}");
                value = matcher.group();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private Object make(String pPath, Map<String, String> pConfig) throws BusException {
        if (!mMaking.get().add(pPath)) {
            throw new BusException("Component " + pPath + " depends on itself");
        }
        try {
            String className = pConfig.get("$class");
            if (className == null) {
                throw new BusException("No $class for component " + pPath);
            }
            Class<?> type = Class.forName(className, true, GlobalBus.class.getClassLoader());
            if (pConfig.containsKey("$proxy")) {
                return Proxy.newProxyInstance(GlobalBus.class.getClassLoader(), new Class<?>[] {type},
                        (InvocationHandler) lookup(pConfig.get("$proxy")));
            }
            Object component = construct(type, pConfig.get("$constructor"));
            Set<String> fieldKeys = injectFields(component, pConfig);
            for (Map.Entry<String, String> entry : pConfig.entrySet()) {
                if (!entry.getKey().startsWith("$") && !fieldKeys.contains(entry.getKey())) {
                    setProperty(component, entry.getKey(), entry.getValue());
                }
            }
            Method start = findNoArgMethod(component, "doStartService");
            if (start != null) {
                start.invoke(component);
            }
            LOGGER.info("Started component " + pPath + " (" + className + ")");
            return component;
        } catch (BusException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new BusException("Could not make component " + pPath, e.getCause());
        } catch (Exception e) {
            throw new BusException("Could not make component " + pPath, e);
        } finally {
            mMaking.get().remove(pPath);
        }
    }

    private Object construct(Class<?> pType, String pArgumentPath) throws Exception {
        if (pArgumentPath == null) {
            Constructor<?> constructor = pType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        Object argument = lookup(pArgumentPath);
        for (Constructor<?> constructor : pType.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isInstance(argument)) {
                return constructor.newInstance(argument);
            }
        }
        throw new BusException("No constructor of " + pType.getName() + " takes " + pArgumentPath);
    }

    /**
     * Sets the @Inject fields and answers the keys they used.
     */
    private Set<String> injectFields(Object pComponent, Map<String, String> pConfig) throws Exception {
        Set<String> keys = new HashSet<String>();
        for (Class<?> c = pComponent.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class)) {
                    continue;
                }
                String name = field.getName();
                String key = name.length() > 1 && name.charAt(0) == 'm'
                        && Character.isUpperCase(name.charAt(1)) ? name.substring(1) : name;
                Object value;
                if (pConfig.containsKey(key)) {
                    value = convert(field.getType(), pConfig.get(key));
                    keys.add(key);
                } else {
                    value = lookup("/" + field.getType().getName().replace('.', '/'));
                }
                field.setAccessible(true);
                field.set(pComponent, value);
            }
        }
        return keys;
    }

    /**
     * "Name=value" calls setName(value); "Name.sub=value" calls addName("sub", value) when there
     * is no setter.
     */
    private void setProperty(Object pComponent, String pKey, String pValue) throws Exception {
        String name = Character.toUpperCase(pKey.charAt(0)) + pKey.substring(1);
        List<Method> setters = findMethods(pComponent, "set" + name, 1);
        if (!setters.isEmpty()) {
            Method setter = pick(setters, 0, pValue);
            setter.invoke(pComponent, convert(setter.getParameterTypes()[0], pValue));
            return;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            List<Method> adders = new ArrayList<Method>();
            for (Method adder : findMethods(pComponent, "add" + name.substring(0, dot), 2)) {
                if (adder.getParameterTypes()[0] == String.class) {
                    adders.add(adder);
                }
            }
            if (!adders.isEmpty()) {
                Method adder = pick(adders, 1, pValue);
                adder.invoke(pComponent, name.substring(dot + 1),
                        convert(adder.getParameterTypes()[1], pValue));
                return;
            }
        }
        throw new BusException("No setter for " + pKey + " in " + pComponent.getClass().getName());
    }

    /**
     * Among overloads, a component path goes to the one whose parameter takes that component,
     * other text to one with a boolean parameter, else to a String one.
     */
    private Method pick(List<Method> pMethods, int pIndex, String pValue) throws BusException {
        if (pMethods.size() == 1) {
            return pMethods.get(0);
        }
        BusException lookupFailure = null;
        for (Method method : pMethods) {
            Class<?> type = method.getParameterTypes()[pIndex];
            if (!isSimple(type) && pValue.startsWith("/")) {
                try {
                    if (type.isInstance(lookup(pValue))) {
                        return method;
                    }
                } catch (BusException e) {
                    lookupFailure = e;
                }
            }
        }
        Method text = null;
        for (Method method : pMethods) {
            Class<?> type = method.getParameterTypes()[pIndex];
            if (type == String.class) {
                text = method;
            } else if (isSimple(type)) {
                return method;
            }
        }
        if (text != null) {
            return text;
        }
        throw new BusException("No " + pMethods.get(0).getName() + " takes " + pValue, lookupFailure);
    }

    private Object convert(Class<?> pType, String pValue) throws BusException {
        Class<?> type = ClassUtils.primitiveToWrapper(pType);
        if (type == String.class) {
            return pValue;
        } else if (type == Boolean.class) {
            return Boolean.valueOf(pValue);
        }
        return lookup(pValue);
    }

    private static boolean isSimple(Class<?> pType) {
        return pType == String.class || ClassUtils.primitiveToWrapper(pType) == Boolean.class;
    }

    private static List<Method> findMethods(Object pComponent, String pName, int pParameterCount) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : pComponent.getClass().getMethods()) {
            if (method.getName().equals(pName) && method.getParameterTypes().length == pParameterCount
                    && !method.isBridge() && !Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        return methods;
    }

    private static Method findNoArgMethod(Object pComponent, String pName) {
        List<Method> methods = findMethods(pComponent, pName, 0);
        return methods.isEmpty() ? null : methods.get(0);
    }
}
