package app.iterate;

/** The request that CollectionIterators.iteratorOf null-checks; it has no members of its own. */
public interface Callback {
}
