package com.galnotra.sdk.base.ui.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * 单一布局的列表适配器：每项用 [LayoutRes] 布局创建，由绑定函数填充；
 * 可记录一个选中项 id，给了 [DiffUtil.ItemCallback] 时 [submitList] 按差异刷新。
 */
class SimpleRecyclerListAdapter<T> private constructor(
    @LayoutRes private val layoutRes: Int,
    initial: List<T>,
    private val diff: DiffUtil.ItemCallback<T>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<T>(initial)

    private var binder: (RecyclerView.ViewHolder, T) -> Unit = { _, _ -> }

    private var selectedItemId: Long = RecyclerView.NO_ID

    constructor(
        @LayoutRes contentLayout: Int,
        items: List<T>,
        onBind: (RecyclerView.ViewHolder, T) -> Unit,
        diff: DiffUtil.ItemCallback<T>,
    ) : this(contentLayout, items, diff as DiffUtil.ItemCallback<T>?) {
        binder = onBind
    }

    constructor(
        @LayoutRes resId: Int,
        list: List<T>,
        bind: SimpleRecyclerListAdapter<T>.(RecyclerView.ViewHolder, T) -> Unit,
    ) : this(resId, list, null as DiffUtil.ItemCallback<T>?) {
        binder = { holder, item -> bind(this, holder, item) }
    }

    fun getSelectedItemId(): Long = selectedItemId

    fun setSelectedItemId(id: Long) {
        if (selectedItemId == id) return
        selectedItemId = id
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    /**
     * 替换列表内容
     */
    fun submitList(list: List<T>) {
        val callback = diff
        if (callback == null) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
            return
        }
        val old = ArrayList(items)
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = list.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callback.areItemsTheSame(old[oldItemPosition]!!, list[newItemPosition]!!)

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                callback.areContentsTheSame(old[oldItemPosition]!!, list[newItemPosition]!!)
        })
        items.clear()
        items.addAll(list)
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        binder(holder, items[position])
    }
}
