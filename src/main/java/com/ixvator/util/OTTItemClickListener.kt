/*
 * Callbacks for a picked item, possibly null, and for having no records.
 */
package com.ixvator.util

interface OTTItemClickListener {
    fun onItemClick(item: Any?)
    fun noRecord()
}
