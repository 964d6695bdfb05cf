package aop

/** Plain marker annotation; nothing weaves it. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick
