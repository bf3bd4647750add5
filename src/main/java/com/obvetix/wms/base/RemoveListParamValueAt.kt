/*
 * Removes one element, by position, from a list held in f's shared data and writes a new list back
 * under the same key. Two arguments come from the command text: a key, passed through idOf, and an
 * id or path that getValue resolves against dat. The resolved index may be an Int or a numeric
 * String. func receives the index before the copy is built. next runs only after the map is
 * updated, or when the key or the index is absent. Type mismatches and parse errors show a message
 * through f, log the command, and stop the chain.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger

class RemoveListParamValueAt(cmd: String, f: BaseF) : GetValueExecuteAble(cmd, f) {

    override fun execute(dat: TmpDat, func: (Any?) -> Unit, next: () -> Unit) {
        try {
            // The key is the text between the first "(" and the first ","; for x(list, 2) that is
            // "list" before trimming.
            val pama = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(","))
            val key = pama.trim().idOf()

            // The second argument runs from the first "," to the first ")", so for x(list, 2) it
            // is " 2"; an extra comma or parenthesis inside an argument would move these cuts.
            val pama1 = cmd.substring(cmd.indexOf(",") + 1, cmd.indexOf(")"))
            val idOrPathIndex = pama1.trim()

            // A missing key counts as nothing to remove, so the step logs completion and
            // continues.
            val items: Any = f.dats().map()[key] ?: return logComplete().also { next() }

            if (items !is List<*>) {
                Exception("except key -> value is List<Any> but was ${items.javaClass}").let {
                    Logger.log(cmd)
                    Logger.log(it)
                    f.showMsg(it.message ?: it.localizedMessage)
                }
                return
            }

            this.getValue(dat, idOrPathIndex) {
                if (it == null) {
                    logComplete()
                    next()
                    return@getValue
                }

                when (it) {
                    is Int -> {
                        val newItems = mutableListOf<Any?>()
                        func(it)

                        // Every element except the one at the index is copied into a fresh list.
                        // An index outside 0 until size removes nothing: index 5 on a
                        // three-element list yields the same three elements.
                        for (i in items.indices) {
                            if (it is Int && i == it) {
                                continue
                            }

                            newItems.add(items[i])
                        }

                        // The copied list replaces the old value under the same key.
                        f.dats().map()[key] = newItems
                        logComplete()
                        next()
                    }

                    is String -> {
                        func(it)
                        try {
                            // A string such as "1" is parsed to 1, while "abc" throws
                            // NumberFormatException; the catch below shows it, and next is not
                            // called.
                            val pathIndex = it.toInt()
                            val newItems = mutableListOf<Any?>()
                            for (i in items.indices) {
                                if (i == pathIndex) {
                                    continue;
                                }

                                newItems.add(items[i])
                            }

                            f.dats().map()[key] = newItems
                            logComplete()
                            next()
                        } catch (e: Exception) {
                            f.showMsg(e.message ?: e.localizedMessage)
                            Logger.log(cmd)
                            Logger.log(e)
                        }
                    }

                    else -> {
                        Exception("except value type is Int but was ${it.javaClass}").let {e->
                            f.showMsg(e.message ?: e.localizedMessage)
                            Logger.log(cmd)
                            Logger.log(e)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            f.showMsg(e.message ?: e.localizedMessage)
            Logger.log(cmd)
            Logger.log(e)
        }
    }
}
