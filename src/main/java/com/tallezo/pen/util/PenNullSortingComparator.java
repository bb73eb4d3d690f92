package com.tallezo.pen.util;

import java.util.Comparator;

/**
 * Abstract implementation of Comparator that can deal with null
 * values for ordering. By default, null is treated as greater than
 * any non-null object, though this can be overridden by an implementing
 * instance.
 */
public abstract class PenNullSortingComparator implements Comparator
{
    /**
     * The expected element type. Both non-null arguments to compare must be instances of it.
     */
    private Class clazz = null;

    protected PenNullSortingComparator(Class clazz)
    {
        super();
        // clazz must not be null. compare dereferences it for every pair except two nulls.
        this.clazz = clazz;
    }

    /**
     * Determines whether null is a bigger value than a non-null value.
     * @return true iff nulls are greater than non-null objects
     */
    protected boolean isNullGreater()
    {
        // Subclasses that need to treat null differently can
        // override this method
        return true;
    }

    /**
     * Implementation of the compare method that allows for null
     * values to be comparable with non-null values. It always treats
     * null values as greater than non-nulls, though this can be changed
     * with a subclass that overrides the <code>isNullGreater()</code> method.
     *
     * In case the two objects are not null, this comparator expects the
     * objects to be of the same class.
     *
     * @see #isNullGreater()
     */
    public int compare(Object o1, Object o2) {

        // if both are nulls, we can just return zero
        if (o1 == null && o2 == null) {
            return 0;
        }

        // A null paired with an object of the wrong class falls through to the
        // IllegalArgumentException below.
        if (o1 == null && clazz.isInstance(o2)) {
            // compare with the null property set on the object
            return isNullGreater() ? 1 : -1;
        }
        else if (o2 == null && clazz.isInstance(o1)) {
            // compare with the null property set on the object
            return isNullGreater() ? -1 : 1;
        }
        else if (clazz.isInstance(o1) && clazz.isInstance(o2)) {
            // Subclasses only ever receive two non-null instances of clazz, so they need no null
            // checks.
            return compareNonNullInstances(o1, o2);
        }

        // if we get to this point, we were asked to compare some
        // arbitrary objects
        throw new IllegalArgumentException();
    }

    /**
     * Current base implementation of the equals() method. If another
     * object is of the same class, it is considered to be equal to
     * this object.
     *
     * It can be useful to override this implementation if the comparator
     * has internal state that can be used for the purpose of determining
     * equality between two objects of the same class.
     */
    public boolean equals(Object obj) {
        // Equal to any object of this comparator's runtime class or a subclass. clazz is not
        // compared.
        return this.getClass().isInstance(obj);
    }

    /**
     * This method is invoked to compare two instances of the expected type, both
     * of which are known to be non-null.
     *
     * @param obj1 a non-null instance of the expected class
     * @param obj2 a non-null instance of the expected class
     *
     * @return a value according to the contract outlined by {@link #compare(Object, Object)}.
     */
    protected abstract int compareNonNullInstances(Object obj1, Object obj2);
}
