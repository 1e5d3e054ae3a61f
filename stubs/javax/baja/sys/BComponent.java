// Stand-in for the Niagara station API: not the station's own code, written from what this module calls.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.spy.SpyWriter;

/**
 * A component: frozen slots from its class, dynamic properties added at run time, and actions run
 * through invoke. A plain BComponent serves as the station root, holding components as dynamic
 * properties; start and stop run started and stopped down that tree.
 */
public class BComponent extends BValue {

    public static Property newProperty(int flags, BValue defaultValue, BFacets facets) {
        return new Property(null, flags, defaultValue, facets);
    }

    public static Property newProperty(int flags, String defaultValue, BFacets facets) {
        return newProperty(flags, BString.make(defaultValue), facets);
    }

    public static Property newProperty(int flags, int defaultValue, BFacets facets) {
        return newProperty(flags, BInteger.make(defaultValue), facets);
    }

    public static Action newAction(int flags, BValue parameterDefault, BFacets facets) {
        return new Action(flags, parameterDefault, facets);
    }

    public static Action newAction(int flags, BFacets facets) {
        return newAction(flags, null, facets);
    }

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BComponent.class);

    public BComponent() {
        for (Slot slot : getType().getSlots()) {
            if (slot instanceof Property) values.put((Property) slot, ((Property) slot).defaultValue);
        }
    }

    public BValue get(Property property) { return values.get(property); }

    public String getString(Property property) { return get(property).toString(); }

    public int getInt(Property property) { return (Integer) ((BSimple) get(property)).value; }

    /** Every write reaches changed, whether or not the value differs. */
    public void set(Property property, BValue value, Context cx) {
        values.put(property, value);
        changed(property, cx);
    }

    public void set(Property property, BValue value) { set(property, value, null); }

    public void set(String name, BValue value) { set(getProperty(name), value, null); }

    public void setString(Property property, String value, Context cx) { set(property, BString.make(value), cx); }

    public void setInt(Property property, int value, Context cx) { set(property, BInteger.make(value), cx); }

    /** A frozen slot or a dynamic property of that name, or null. */
    public Slot getSlot(String name) {
        Slot slot = getType().getSlot(name);
        return slot != null ? slot : dynamic.get(name);
    }

    public Property getProperty(String name) {
        Slot slot = getSlot(name);
        return slot instanceof Property ? (Property) slot : null;
    }

    /** Appends a dynamic property; a component added this way becomes a child of this one. */
    public Property add(String name, BValue value, int flags) {
        Property property = new Property(name, flags, value, null);
        property.dynamic = true;
        values.put(property, value);
        dynamic.put(name, property);
        if (value instanceof BComponent) {
            ((BComponent) value).parent = this;
            ((BComponent) value).name = name;
        }
        return property;
    }

    public void remove(String name) {
        Property property = dynamic.remove(name);
        if (property != null) values.remove(property);
    }

    /** Runs the public method do + the capitalised action name, with arg when it takes one. */
    public BValue invoke(Action action, BValue arg, Context cx) {
        String methodName = "do" + Character.toUpperCase(action.name.charAt(0)) + action.name.substring(1);
        for (Method method : getClass().getMethods()) {
            if (!method.getName().equals(methodName)) continue;
            try {
                return (BValue) (method.getParameterCount() == 0 ? method.invoke(this) : method.invoke(this, arg));
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(getType() + " has no " + methodName);
    }

    public BValue getActionParameterDefault(Action action) { return action.parameterDefault; }

    /** Called once the component is running; nothing to do here, subclasses add their work. */
    public void started() throws Exception {
    }

    /** Called as the component stops; nothing to do here, subclasses add their work. */
    public void stopped() throws Exception {
    }

    /** Called after every write of a property; nothing to do here, subclasses add their work. */
    public void changed(Property property, Context cx) {
    }

    public boolean isRunning() { return running; }

    /** Starts this component, then its children. */
    public void start() throws Exception {
        running = true;
        started();
        for (BComponent child : children()) child.start();
    }

    /** Stops the children, then this component. */
    public void stop() throws Exception {
        for (BComponent child : children()) child.stop();
        stopped();
        running = false;
    }

    /** The slot path from the station root, whose own path is empty. */
    public String toPathString() {
        return parent == null ? "" : parent.toPathString() + "/" + name;
    }

    /** Writes the component's properties, frozen then dynamic. */
    public void spy(SpyWriter out) throws Exception {
        out.startProps(getType() + " " + toPathString());
        for (Property property : properties()) out.prop(property.name, get(property));
        out.endProps();
    }

    private List<Property> properties() {
        List<Property> properties = new ArrayList<>();
        for (Slot slot : getType().getSlots()) {
            if (slot instanceof Property) properties.add((Property) slot);
        }
        synchronized (dynamic) {
            properties.addAll(dynamic.values());
        }
        return properties;
    }

    private List<BComponent> children() {
        List<BComponent> children = new ArrayList<>();
        for (Property property : properties()) {
            if (get(property) instanceof BComponent) children.add((BComponent) get(property));
        }
        return children;
    }

    // Values are written from the queue's worker thread while other threads read them.
    private final Map<Property, BValue> values = new ConcurrentHashMap<>();
    private final Map<String, Property> dynamic = Collections.synchronizedMap(new LinkedHashMap<>());
    private BComponent parent;
    private String name;
    private volatile boolean running;
}
