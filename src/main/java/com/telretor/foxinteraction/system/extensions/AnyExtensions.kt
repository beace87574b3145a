package com.telretor.foxinteraction.system.extensions

/**
 * Retorna el simpleName la clase que lo llama
 */
fun <T: Any> T.getTAG(): String = this::class.java.simpleName
