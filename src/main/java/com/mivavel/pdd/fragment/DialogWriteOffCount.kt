/*
 * Lets the user pick a number between 1 and the count passed to setCount, then reports the choice
 * through the callback. The chosen number exists only as the text of tvDealCount: add and reduce
 * parse it, step it by one, clamp it and write it back, and confirm parses it again. setCount must
 * be called before the view is built, because initView reads count once for the label. Confirm
 * does not dismiss the dialog; only cancel does.
 */
package com.mivavel.pdd.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.mivavel.pdd.R

class DialogWriteOffCount : DialogFragment() {

    /**
     * Upper bound for the chosen number; 0 until setCount is called.
     */
    private var count = 0
    private var btnAdd:ImageButton?=null
    private var btnReduce:ImageButton?=null
    private var tvCount:TextView?=null
    private var tvDealCount:TextView?=null
    private var btnCancel:Button?=null
    private var btnConfirm:Button?=null
    private var callback:WriteOffCountCallback?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.dialog_write_off_count,container,false)
        btnAdd=view.findViewById(R.id.btn_add)
        btnReduce=view.findViewById(R.id.btn_reduce)
        tvCount=view.findViewById(R.id.tv_count)
        tvDealCount=view.findViewById(R.id.tv_deal_count)
        btnCancel=view.findViewById(R.id.btn_cancel)
        btnConfirm=view.findViewById(R.id.btn_confirm)
        initView()
        return view
    }

    private fun initView(){
        tvCount?.text="可使用数量：$count"
        btnAdd?.setOnClickListener { add() }
        btnReduce?.setOnClickListener { reduce() }
        btnCancel?.setOnClickListener { dismiss() }
        btnConfirm?.setOnClickListener {
            // The callback gets the number parsed from the text, and the dialog stays open after
            // it runs.
            callback?.callback(tvDealCount?.text.toString().toInt())
        }
    }

    /**
     * With count 3 and the text at 3, the step to 4 exceeds count and is undone, so the text stays
     * at 3.
     */
    private fun add(){
        var dealCount=tvDealCount?.text.toString().toInt()
        dealCount++
        if (dealCount>count){
            dealCount--
        }
        println(dealCount)
        tvDealCount?.text=dealCount.toString()
    }

    /**
     * Never goes below 1: at 1, the step to 0 is clamped back to 1.
     */
    private fun reduce(){
        var dealCount=tvDealCount?.text.toString().toInt()
        dealCount--
        if (dealCount<1){
            dealCount=1
        }
        println(dealCount)
        tvDealCount?.text=dealCount.toString()
    }


    /**
     * Returns this for chaining; the value is read only when the view is built.
     */
    fun setCount(count:Int):DialogWriteOffCount{
        this.count=count
        return this
    }

    fun setCallback(callback:WriteOffCountCallback):DialogWriteOffCount{
        this.callback=callback
        return this
    }

    interface WriteOffCountCallback{
        fun callback(count:Int)
    }
}
