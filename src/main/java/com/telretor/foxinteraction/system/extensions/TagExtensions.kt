package com.telretor.foxinteraction.system.extensions

/**
 * The caller's simple class name, for log tags.
 */
val Any.TAG: String
    get() = this::class.java.simpleName
