/*
 * Returns the iterator of an IterableSource after null-checking it and a Callback.
 */
package app.iterate;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class CollectionIterators {
  public static Iterator iteratorOf(IterableSource respond, String collectionName, Callback request, String requestName) {
    // Throws if respond is null, naming collectionName as the parameter.
    Intrinsics.checkNotNullParameter(respond, collectionName);
    Intrinsics.checkNotNullParameter(request, requestName);
    return respond.iterator();
  }
}
