package i7

import m7.a_2

/** A request that picks its POST body type. */
interface o_2 {
    fun getBodyType(): a_2
}
