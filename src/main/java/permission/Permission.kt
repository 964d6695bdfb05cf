package permission

/** Marks a method that needs these permissions; nothing weaves it, it is a plain marker. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class Permission(vararg val value: String)
