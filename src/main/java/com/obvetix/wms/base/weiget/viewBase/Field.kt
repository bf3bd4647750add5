/*
 * Declares a VirtualView element that wraps one FieldImpl and forwards attributes to it as they
 * arrive, without holding any of them. String attributes are matched against ids resolved in init,
 * null values become empty strings before reaching the FieldImpl, and unmatched keys go to the
 * base class. Only the text color is taken as an Int. apply is empty, and measure and layout are
 * passed straight to the FieldImpl.
 */
package com.obvetix.wms.base.weiget.viewBase

import com.obvetix.wms.base.ViewBaseEns
import com.obvetix.wms.base.weiget.viewImpl.FieldImpl
import com.obvetix.wms.constant.Constant.ViewKey
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class Field(vafCtxt: VafContext, viewCache: ViewCache) : ViewBaseEns(vafCtxt, viewCache) {
    /**
     * Created at declaration, so it already exists before init runs.
     */
    val filed = FieldImpl(vafCtxt.forViewConstruction())
    /**
     * Attribute ids resolved by init; note that id_gty is looked up with ViewKey.GRAVITY.
     */
    var id_name = 0
    var id_action = 0
    var id_trans_key = 0
    var id_textSize = 0
    var id_textColor = 0
    var id_weight = 0
    var id_single = 0
    var id_gty = 0
    var id_key = 0
    /**
     * Returns true for any key matched here and the base result otherwise. A text color given as a
     * string is not matched here, so it goes to the base.
     */
    override fun setAttribute(key: Int, stringValue: String?): Boolean {
        var result = true
        if (key == id_id) {
            filed.id(stringValue?:"")
        }else if(key == id_name){
            filed.name(stringValue?:"")
        }else if(key == id_action){
            filed.action(stringValue?:"")
        }else if(key == id_trans_key){
            filed.transKey(stringValue?:"")
        }else if(key == id_textSize){
            filed.textSize(stringValue?:"")
        }else if(key == id_weight){
            filed.weight(stringValue?:"")
        }else if(key == id_single){
            filed.single(stringValue?:"")
        }else if(key == id_gty){
            filed.gty(stringValue?:"")
        }else if(key == id_key){
            filed.key(stringValue?:"")
        }else{
            result = super.setAttribute(key, stringValue)
        }
        return result
    }

    override fun setAttribute(key: Int, i: Int): Boolean {

        // Text color is handled only in this Int overload. The inner return exits with true, and
        // any other key yields the base result.
        return if(id_textColor == key){
            filed.textColor(i)
            return true
        }else{ super.setAttribute(key, i) }
    }

    /**
     * Left empty because each attribute has already reached filed inside setAttribute.
     */
    override fun apply() {

    }

    override fun getNativeView(): FieldImpl {
        return filed
    }

    override fun iWidget(): FieldImpl {
        return filed
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        filed.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onComLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        filed.onComLayout(changed, l, t, r, b)
    }

    companion object : ViewBase.IBuilder {
        /**
         * Companion builder: each build call creates a new Field.
         */
        override fun build(context: VafContext, vc: ViewCache): Field {
            return Field(context, vc)
        }
    }

    init {
        // id_id is a base-class field; TEXT_SIZE and TEXT_COLOR are the same ViewKey names that
        // Edit uses.
        id_id = vafCtxt.stringLoader.getStringId(ViewKey.ID)
        id_name = vafCtxt.stringLoader.getStringId(ViewKey.NAME)
        id_action = vafCtxt.stringLoader.getStringId(ViewKey.ACTION)
        id_trans_key = vafCtxt.stringLoader.getStringId(ViewKey.TRANS_KEY)
        id_textSize = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_SIZE)
        id_textColor = vafCtxt.stringLoader.getStringId(ViewKey.TEXT_COLOR)
        id_weight = vafCtxt.stringLoader.getStringId(ViewKey.WEIGHT)
        id_single = vafCtxt.stringLoader.getStringId(ViewKey.SINGLE)
        id_gty = vafCtxt.stringLoader.getStringId(ViewKey.GRAVITY)
        id_key = vafCtxt.stringLoader.getStringId(ViewKey.KEY)
    }
}
