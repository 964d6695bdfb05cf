package request

/** A request that picks its POST body type. */
interface RequestType {
    fun getBodyType(): BodyType
}
