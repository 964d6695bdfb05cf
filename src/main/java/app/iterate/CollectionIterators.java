package app.iterate;

import java.util.Iterator;

import na.Callback;
import oa.NullChecks;

public final class CollectionIterators {
  public static Iterator iteratorOf(IterableSource respond, String collectionName, Callback request, String requestName) {
    NullChecks.checkNotNullParameter(respond, collectionName);
    NullChecks.checkNotNullParameter(request, requestName);
    // Both checks run before respond.iterator() is called, in argument order.
    return respond.iterator();
  }
}
