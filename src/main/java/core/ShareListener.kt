package core

/**
 * Answer of a confirm / cancel prompt, such as the permission prompt.
 */
interface ShareListener {
    fun onConfirm()

    fun onCancel() {}
}
