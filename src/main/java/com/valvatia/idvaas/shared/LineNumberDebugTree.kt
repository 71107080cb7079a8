package com.valvatia.idvaas.shared

import timber.log.Timber

/**
 * Debug tree whose tag names the file, line and method of each log call.
 */
class LineNumberDebugTree : Timber.DebugTree() {
    override fun createStackElementTag(element: StackTraceElement): String =
        "(${element.fileName}:${element.lineNumber})#${element.methodName}"
}
