package app.iterate;

import java.util.Iterator;

/** A source that CollectionIterators.iteratorOf hands the iterator of. */
public interface IterableSource {
    Iterator iterator();
}
