package app.base

import app.common.BaseFragment
import base.BaseActivity

/**
 * Adds nothing to BaseFragment; subclasses inherit its behaviour unchanged.
 */
class AppBaseFragment : BaseFragment<BaseActivity>()
