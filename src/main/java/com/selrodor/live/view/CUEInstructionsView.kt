/*
 * Shows the instruction steps of the activity's shared CUEData as a vertical list. While the view
 * is attached to a window, it observes the cueData LiveData of the activity-scoped
 * CUEDataViewModel. Each non-null emission is localized and replaces the RecyclerView adapter as a
 * whole. The hosting context must be an AppCompatActivity, and the layout must already contain the
 * list with its id by the time the view is attached.
 */
package com.selrodor.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ccue.InstructionsLocalizer
import com.selrodor.cue.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUEInstruction
import com.selrodor.live.utils.LiveDataUtils
import com.selrodor.live.viewmodel.CUEDataViewModel

internal class CUEInstructionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    companion object

    private lateinit var list: RecyclerView

    // A null value (no data for the key) leaves the list empty.
    private val dataObserver = Observer<CUEData?> { cueData ->
        cueData?.let { showInstructions(it) }
    }

    /**
     * Looked up on each access, but ViewModelProviders returns the same view model for the same
     * activity, so attach and detach work on one LiveData instance. A context that is not an
     * AppCompatActivity throws ClassCastException here.
     */
    private val liveData: LiveData<CUEData>
        get() = (context as AppCompatActivity)
            .let { ViewModelProviders.of(it).get(CUEDataViewModel::class.java) }
            .cueData

    /**
     * A fresh adapter is built for every emission instead of updating the old one, so the list is
     * redrawn entirely from the localized array.
     */
    private fun showInstructions(data: CUEData) {
        val instructions = InstructionsLocalizer
            .localizedDependantValues(context, data.instructions)
        list.adapter = InstructionsAdapter(context, instructions)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Resolved on attach rather than in the constructor, because by then the child views of
        // this layout exist; a missing id fails with a NullPointerException through the !!
        // operator.
        list = findViewById(
            R.id.cue_instructions_list
        )!!
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The activity is passed as the lifecycle owner, so updates follow the activity's
        // lifecycle as well as this view's attachment.
        LiveDataUtils.reObserve(liveData, context as AppCompatActivity, dataObserver)
    }

    /**
     * Removing the same observer instance stops updates while the view is off screen and lets the
     * activity's LiveData drop its reference to this view.
     */
    override fun onDetachedFromWindow() {
        (liveData).removeObserver(dataObserver)

        super.onDetachedFromWindow()
    }

    internal class InstructionsAdapter(
        context: Context, private val instructions: Array<CUEInstruction>
    ) : RecyclerView.Adapter<InstructionsAdapter.InstructionViewHolder>() {
        private val inflater: LayoutInflater

        override fun getItemCount(): Int {
            return instructions.size
        }

        override fun onBindViewHolder(holder: InstructionViewHolder, position: Int) {
            holder.bindInstruction(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstructionViewHolder {
            return InstructionViewHolder(
                inflater.inflate(R.layout.cue_li_instruction, parent, false)
            )
        }

        /**
         * Inner, so it reads the adapter's instructions array directly; the three child views are
         * looked up once per holder and reused on every rebind.
         */
        internal inner class InstructionViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(
                R.id.cue_li_instruction_title
            )!!
            val subtitleView: TextView = itemView.findViewById(
                R.id.cue_li_instruction_subtitle
            )!!
            val imageView: ImageView = itemView.findViewById(
                R.id.cue_li_instruction_image
            )!!

            fun bindInstruction(position: Int) {
                val instruction = instructions[position]
                titleView.text = instruction.title
                subtitleView.text = instruction.subtitle
                // The image field is used as a drawable resource id.
                imageView.setImageResource(instruction.image)
            }
        }

        init {
            inflater = LayoutInflater.from(context)
        }
    }
}
