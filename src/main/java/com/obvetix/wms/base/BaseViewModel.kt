/*
 * A ViewModel subclass that declares no members of its own.
 */
package com.obvetix.wms.base

import androidx.lifecycle.ViewModel

class BaseViewModel : ViewModel(){
}
