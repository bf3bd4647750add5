/*
 * Formatting and convenience extensions: BigDecimal display text and six-digit truncation, a
 * string equality that tolerates a null receiver, a map lookup with a default, and click listeners
 * that ignore clicks arriving too soon after the previous one.
 */
package com.obvetix.wms.base

import android.view.View
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicLong

fun BigDecimal?.display():String{
    if (this == null) return  ""
    // compareTo ignores scale, so 0.00 and 0 both show as "0".
    if (this.compareTo(BigDecimal.ZERO)==0) return "0"
    return this.stripTrailingZeros().toPlainString()
}

@JvmName("displayOf")
fun display(d: BigDecimal?) = d.display()

/**
 * Cuts the fraction text to six digits without rounding, e.g. 1.23456789 gives 1.234567.
 */
fun  BigDecimal.round6():BigDecimal{
    val str = display()
    if (str.isNullOrEmpty()) return this
    if (str.contains(".")){
       val spilted =  str.split(".")
        return if (spilted[1].isNullOrEmpty())BigDecimal(spilted[0])
        else {
            val sb = StringBuffer()
            sb.append(spilted.getOrNull(0)?:"0")
            sb.append(".")
            val decimal = if (spilted[1].length>6)spilted[1].substring(0,6)
                            else spilted[1]

            sb.append(decimal)
            BigDecimal(sb.toString())
        }
    }else return BigDecimal(str)
}


fun String?.equals(
    str:String,
    ignoreCase: Boolean
) = str.equals(this,ignoreCase)

@JvmName("equalsOf")
fun equals(a: String?, b: String?, ignoreCase: Boolean) = a.equals(b, ignoreCase)

fun < K,V> Map<K,V>.getOr(k:K,v:V):V{
    return  this[k] ?: v
}


 fun View.debounceListener(func:()->Unit)  = debounceListener(1000L,func)

 fun View.debounceListener(interval:Long,func:()->Unit){
        val last = AtomicLong()//原子
        setOnClickListener {//不同的地方调用了此代码都会有各自的时间
                val current = System.currentTimeMillis()
                if(current - last.get() > interval) func()
                // The time is stored even for ignored clicks, so with the default 1000 ms, taps
                // every 800 ms are all dropped after the first.
                last.set(current)
        }
 }
