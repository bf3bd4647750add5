/*
 * Lets a component receive the DatProvider it should read data from.
 */
package com.obvetix.wms.base

interface DatReceiver {

    fun with(provider: DatProvider)

}
