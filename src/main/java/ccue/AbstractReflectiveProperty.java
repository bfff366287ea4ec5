/*
 * Holds a reflected member's receiver, owner class, name and signature, and builds its
 * ReflectedCallable only when getReflected is first called. The result is cached in a transient
 * field, so it is not serialized and is built again on the first call after deserialization.
 * getOwner maps the owner class to a package or class container, depending on isTopLevel.
 */
package ccue;

import java.io.Serializable;

public abstract class AbstractReflectiveProperty implements ReflectedCallable, Serializable {
    public final Object receiver;

    public final Class ownerClass;

    public final String name;

    public final String signature;

    public final boolean isTopLevel;
    public transient ReflectedCallable reflected;


    /**
     * Shared NoReceiver instance that can be passed as receiver; NoReceiver is Serializable, so
     * the field value can be written out with the property.
     */
    public static final Object NO_RECEIVER = NoReceiver.getInstance();

    public static class NoReceiver implements Serializable {
        public static final NoReceiver INSTANCE = new NoReceiver();

        public static NoReceiver getInstance() { return INSTANCE; }
    }

    public AbstractReflectiveProperty(Object receiver, Class ownerClass, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public ReflectedCallable getReflected() {
        ReflectedCallable result = this.reflected;
        // Null means not built yet, so computeReflected runs and its result is stored; if
        // computeReflected returns null, it runs again on every call.
        if (result == null) {
            result = this.computeReflected();
            this.reflected = result;
        }
        return result;
    }

    public abstract ReflectedCallable computeReflected();

    public Object getReceiver() {
        return receiver;
    }

    public String getName() {
        return name;
    }

    public ReflectedContainer getOwner() {
        Class clzz = this.ownerClass;
        // A null ownerClass gives a null owner; otherwise isTopLevel true asks packageOf and false
        // asks classOf.
        return clzz == null ? null : (this.isTopLevel ? ReflectionLookup.packageOf(clzz) : ReflectionLookup.classOf(clzz));
    }

    public String getSignature() {
        return signature;
    }
}
