/*
 * Shows installed dustbin records in a RecyclerView, with each row giving the area, install date
 * and icons. The icons come from the record's dustbin types, or from its QR type when it has no
 * dustbin entries. A row tap hands the whole record to the listener. An empty list is reported
 * through noRecord once, when the adapter is built. Binding only ever switches icons on, which is
 * why each holder is kept out of recycling.
 */
package com.ixvator.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixvator.R
import com.ixvator.pojo.InstalledDustbins
import com.ixvator.util.OTTItemClickListener

class InstalledDustbinsAdapter(
    private val activity: Activity, private val listener: OTTItemClickListener,
private val itemList: ArrayList<InstalledDustbins>) : RecyclerView.Adapter<InstalledDustbinsAdapter.CustomViewHolder>() {

    init {
        // Checked only at construction, so later changes to the list do not call noRecord again.
        if (itemList.size==0)listener.noRecord()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): CustomViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.row_installed_dustbins, viewGroup, false);
        return CustomViewHolder(view);
    }
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val item = itemList[position];
        // For sub_area "Ward 5", main_area "North" and QR_type "GV-Point", the row reads "Ward 5,
        // North (GV-Point)".
        holder.tvArea!!.setText(item.sub_area + ", " + item.main_area + " (" + item.QR_type + ")");
        holder.tvDate!!.setText(item.install_date);

        val lstDustbin=item.dustbins
        if(lstDustbin!=null && lstDustbin.isNotEmpty()){
            for(entry in lstDustbin){
                val dustbinType=entry.dustbin_type
                if(dustbinType!=null && dustbinType.isNotEmpty()){
                    // Matching is by case-sensitive substring, so a type such as "Wet and Dry"
                    // shows both the wet and dry icons. Icons from several entries add up.
                    if(dustbinType.contains("Wet"))
                        holder.ivWet!!.visibility=View.VISIBLE
                    if(dustbinType.contains("Dry"))
                        holder.ivDry!!.visibility=View.VISIBLE
                    if(dustbinType.contains("Other"))
                        holder.ivOther!!.visibility=View.VISIBLE
                }else{
                    // No type given: show the generic point icon
                    holder.ivWet!!.visibility=View.VISIBLE
                    holder.ivWet!!.setImageResource(R.mipmap.ic_other_points)
                }
            }
        }else{
            // Without dustbin entries, the wet icon slot shows the QR type's icon instead. A QR
            // type outside the five listed leaves the icons as the layout set them.
            val qrType=item.QR_type
            if(qrType!=null && qrType.isNotEmpty()){
                if(qrType=="GV-Point"){
                    holder.ivWet!!.visibility=View.VISIBLE
                    holder.ivWet!!.setImageResource(R.mipmap.ic_gv_point)
                }else if(qrType=="UV-Point"){
                    holder.ivWet!!.visibility=View.VISIBLE
                    holder.ivWet!!.setImageResource(R.mipmap.ic_uv_toilet)
                }else if(qrType=="OD-Spot"){
                    holder.ivWet!!.visibility=View.VISIBLE
                    holder.ivWet!!.setImageResource(R.mipmap.ic_od_toilet)
                }else if(qrType=="Public-Toilet"){
                    holder.ivWet!!.visibility=View.VISIBLE
                    holder.ivWet!!.setImageResource(R.mipmap.ic_public_toilet)
                }else if(qrType=="Community-Toilet"){
                    holder.ivWet!!.visibility=View.VISIBLE
                    holder.ivWet!!.setImageResource(R.mipmap.ic_community_toilet)
                }
            }
        }

        holder.item.setOnClickListener(View.OnClickListener {
            listener.onItemClick(item)
        })
        // Because binding never hides an icon again, a reused holder would keep icons from an
        // earlier row, and opting out of recycling prevents that.
        holder.setIsRecyclable(false);
    }
    override fun getItemCount(): Int {
        return itemList.size;
    }
    inner class CustomViewHolder : RecyclerView.ViewHolder {
        protected var view: View

        var tvArea: TextView?

        var tvDate: TextView?

        var ivDry:ImageView?
        var ivWet:ImageView?
        var ivOther:ImageView?

        var cvMyCommission: CardView? = null

        var item: View

        constructor(view: View) : super(view) {
            this.view = view;
            tvArea = view.findViewById(R.id.tvRowInstalledDustbinSubArea);
            tvDate = view.findViewById(R.id.tvRowInstalledDustbinInstalledDate)
            ivDry = view.findViewById(R.id.ivRowInstalledDustbinDry);
            ivWet = view.findViewById(R.id.ivRowInstalledDustbinWet)
            ivOther = view.findViewById(R.id.ivRowInstalledDustbinOther)

            item = view
        }
    }
}
