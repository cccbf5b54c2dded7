package util

import android.content.Context
import android.widget.PopupWindow

/** The popup window a div tooltip is shown in. */
class TooltipWindow(context: Context) : PopupWindow(context)
