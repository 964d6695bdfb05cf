package app.base

/**
 * Adds nothing to FragmentBase; subclasses inherit its behaviour unchanged.
 */
class AppBaseFragment : FragmentBase()
