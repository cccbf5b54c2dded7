package context

import android.content.Context
import android.content.ContextWrapper

/** The context div views and their listeners work in. */
class DivContext(baseContext: Context) : ContextWrapper(baseContext)
