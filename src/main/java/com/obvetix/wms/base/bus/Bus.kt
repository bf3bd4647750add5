/*
 * Keeps one observer list per event name and delivers events on the UI thread through
 * Util.Schedulers.runOnUI. Lists are fetched or created by get under the map's lock, and each list
 * is locked by itself for adds, removals and snapshots. notify reaches every live observer in a
 * snapshot and prunes the rest afterwards. notifyLast reaches only the newest live one. Observers
 * implementing CancelAble are skipped once canceled() returns true.
 */
package com.obvetix.wms.base.bus

import com.obvetix.wms.base.CancelAble
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.saas.base.util.Util

class Bus : IBus {

    val map by lazy {
        mutableMapOf<String, MutableList<Observer>>()
    }

    override fun register(event: String, observer: Observer) {
        // THEME_CHANGED registrations are dropped, including those made through
        // GlobalBus.registerThemeChanged.
        if (event == GlobalBus.THEME_CHANGED) return
        val l = get(event)
        var hasObserver = false
        // Duplicates are found with equals, so registering the same observer twice keeps one
        // entry.
        synchronized(l) {
            for (o in l) {
                if (o == observer) {
                    hasObserver = true
                    break
                }
            }
            if (!hasObserver)
                l.add(observer)
        }
    }

    fun unRegister(event: String, observer: Observer) {
        val l = get(event)
        synchronized(l) {
            l.remove(observer)
        }
    }

    /**
     * An unknown event gets an empty list stored for it. After any get, even from notify or
     * unRegister, contain returns true for that event.
     */
    fun get(event: String): MutableList<Observer> {
        var tmp: MutableList<Observer>? = null
        synchronized(map) {
            tmp = map[event]
            if (tmp == null) {
                tmp = mutableListOf()
                map[event] = tmp!!
            }
        }
        return tmp!!
    }

    override fun notify(event: String, from: Any, value: String?) {
        val l = get(event)
        // With no observers, nothing is scheduled on the UI thread.
        if (l.size == 0) return
        synchronized(l) {
            // Delivery runs on the UI thread after the lock is released, so the list is copied
            // under this lock before iterating there.
            Util.Schedulers.runOnUI {
                val l1 = arrayListOf<Observer>()
                val all = synchronized(l) { l.toList() }
                for (observer in all) {
                    try {
                        if (observer is CancelAble) {
                            if (!observer.canceled()) {
                                observer.onEvent(event, from, value)
                                l1.add(observer)
                            }
                        } else {
                            observer.onEvent(event, from, value)
                            l1.add(observer)
                        }
                    } catch (e: Exception) {
                        Logger.log(e)
                    }
                }
                synchronized(l) {
                    // Removes snapshot members that were canceled or threw. For snapshot [a,b,c]
                    // with b canceled and c throwing, l1 is [a], so b and c go. Observers added
                    // during delivery are kept.
                    l.removeAll(all - l1)
                }
            }
        }
    }

    fun notifyLast(event: String, from: Any, value: String?) {
        val l = get(event)
        if (l.size == 0) return
        synchronized(l) {
            var last: Observer? = null
            Util.Schedulers.runOnUI {
                val all = synchronized(l) { l.toList() }
                // Walks from newest to oldest and picks the first observer that is not canceled.
                // Canceled ones are not removed here.
                for (pos in all.size - 1 downTo 0) {
                    val observer = all[pos]
                    if (observer is CancelAble) {
                        if (!observer.canceled()) {
                            last = observer
                            break
                        }
                    } else {
                        last = observer
                        break
                    }
                }
                try {
                    last?.onEvent(event, from, value)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.log(e)
                }
            }
        }
    }

    fun clear() {
        // Drops every event list, so observers must register again.
        map.clear()
    }

    override fun contain(event: String): Boolean {
        return map.containsKey(event)
    }

}
