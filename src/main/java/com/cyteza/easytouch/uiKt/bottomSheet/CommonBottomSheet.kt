/*
 * Presents a searchable list of CommonModel items in a bottom sheet dialog and reports the tapped
 * item back to its host. The adapter shows modelArrayList, while buffer keeps a copy of its
 * starting contents. Each text change rebuilds the shown list from buffer, either filtered by a
 * case-insensitive substring match or restored in full. A tap passes the item and pos to the
 * activity or to the parent fragment as UpdateDataListener, chosen by isFrom, and then dismisses.
 * Window size, gravity, background and animation are set once the activity is created, and onStart
 * stretches the sheet to full parent height.
 */
package com.cyteza.easytouch.uiKt.bottomSheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.base.BaseData
import com.belretia.citrustelemedicines.base.RecyclerAdapter
import com.belretia.citrustelemedicines.base.UpdateDataListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyteza.easytouchind.ui.bottomSheet.CommonModel
import kotlinx.android.synthetic.main.dialog_bottom_sheet_new.view.*

import java.util.ArrayList

class CommonBottomSheet : BottomSheetDialogFragment {
    /**
     * The list the adapter displays. With the three-argument constructor this is the caller's own
     * list object, so searching clears and refills that same object.
     */
    private var modelArrayList: ArrayList<CommonModel> = ArrayList()
    /**
     * Unfiltered copy of modelArrayList taken in showData; every search rebuilds the shown list
     * from it.
     */
    private val buffer: ArrayList<CommonModel> = ArrayList()
    /**
     * On an item tap, the value "activity" sends the result to the hosting activity and any other
     * value sends it to the parent fragment; as lateinit it must be set before a tap.
     */
    private lateinit var isFrom: String
    private var rootView: View? = null
    /**
     * Passed unchanged to onUpdate and must be non-null when an item is tapped.
     */
    private var pos: Int? = null
    private var onUpdateDataClickListener: UpdateDataListener? = null


    constructor()

    constructor(modelArrayList: ArrayList<CommonModel>, pos: Int, isFrom: String) {
        this.modelArrayList = modelArrayList
        this.pos = pos
        this.isFrom = isFrom
    }

    /**
     * Keeps items in input order whose lowercased text contains the lowercased query. For query
     * "Ab" and texts "cab" and "xyz", only "cab" is kept; an empty query keeps every item.
     */
    private fun filter(models: List<CommonModel>, query: String): List<CommonModel> {
        var query = query
        query = query.toLowerCase()
        val filteredModelList = ArrayList<CommonModel>()
        for (model in models) {
            val text: String = model.text.toLowerCase()
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // design_bottom_sheet is the sheet container inside BottomSheetDialog; making it
            // MATCH_PARENT lets the sheet fill the window.
            val bottomSheet: View? = dialog!!.findViewById(R.id.design_bottom_sheet)
            val layoutParams: ViewGroup.LayoutParams = bottomSheet?.getLayoutParams()!!

            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.dialog_bottom_sheet_new, container, false)
        // Runs before the view is returned, so rootView is already set when showData and
        // setAdapter read it.
        showData()

        return rootView!!
    }

    override fun onDetach() {
        super.onDetach()
        if (rootView != null) {
            // Setting empty text fires afterTextChanged with an empty string, which restores the
            // full list from buffer.
            rootView!!.edtSearch.setText("")
        }

    }

    private fun showData() {

        try {
            // Copied before any text is typed, so buffer holds the complete starting set.
            buffer.addAll(if (modelArrayList.isNotEmpty()) modelArrayList else ArrayList())
            setAdapter()

            rootView!!.edtSearch?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (!s.toString().equals("", true)) {
                        val filteredList: List<CommonModel> = filter(buffer, s.toString())
                        modelArrayList.clear()
                        // The fragment view's parent is the sheet inside the CoordinatorLayout.
                        // Setting its peek height to the content's measured height makes the
                        // collapsed state show the whole content.
                        val bottomSheetInternal: View = view!!.parent as View
                        val layoutParamsInternal = bottomSheetInternal.layoutParams as CoordinatorLayout.LayoutParams
                        val bottomSheetBehaviorInternal = layoutParamsInternal.behavior as BottomSheetBehavior<*>
                        bottomSheetBehaviorInternal.setPeekHeight(view!!.measuredHeight)
                        bottomSheetInternal.setBackgroundColor(Color.WHITE)
                        // The filtered items go into the same list the adapter was built over, so
                        // a single notifyDataSetChanged refreshes the rows.
                        modelArrayList.addAll(filteredList)

                        if (modelArrayList.isNotEmpty()) {
                            rootView!!.ivNoDataFound.visibility = View.GONE
                        } else {
                            rootView!!.ivNoDataFound.visibility = View.VISIBLE
                        }

                        rootView!!.recyclerView.adapter!!.notifyDataSetChanged()

                    } else {
                        // An empty query puts every buffered item back into the shown list.
                        if (modelArrayList.isNotEmpty()) {
                            modelArrayList.clear()
                        }
                        modelArrayList.addAll(buffer)
                        rootView!!.recyclerView.adapter!!.notifyDataSetChanged()
                        if (modelArrayList.isEmpty()) {
                            rootView!!.ivNoDataFound.visibility = View.VISIBLE
                        } else {
                            rootView!!.ivNoDataFound.visibility = View.GONE
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    private fun setAdapter() {
        try {
            rootView!!.recyclerView.addItemDecoration(
                    DividerItemDecoration(
                            rootView!!.recyclerView.context,
                            DividerItemDecoration.VERTICAL
                    )
            )
            // The adapter is built over modelArrayList, which the search code clears and refills
            // before notifying.
            rootView!!.recyclerView.adapter = RecyclerAdapter<CommonModel>(activity!!, modelArrayList, object : RecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, data: BaseData, action: String) {
                    // The receiving host must implement UpdateDataListener, or the cast throws
                    // when an item is tapped.
                    if (isFrom == "activity") {
                        (activity as UpdateDataListener).onUpdate(pos!!, data as CommonModel)
                    } else {
                        (parentFragment as UpdateDataListener).onUpdate(pos!!, data as CommonModel)
                    }
                    // The sheet closes after each selection.
                    dismiss()

                }
            })
            rootView!!.recyclerView.setHasFixedSize(true)
            rootView!!.recyclerView.layoutManager?.isAutoMeasureEnabled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            val displayMetrics = DisplayMetrics()
            // The window height is 90 percent of the display height. For example, a display 2000
            // px tall gives an 1800 px window.
            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (displayMetrics.heightPixels * 0.9).toInt()
            )
            // A transparent window background leaves only the sheet's own views drawn.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the theme from getTheme so the dialog gets BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }


}
