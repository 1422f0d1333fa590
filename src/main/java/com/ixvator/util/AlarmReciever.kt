/*
 * Declares one package-level, reassignable, nullable Context variable, initially null.
 */
package com.ixvator.util

import android.content.Context

var ct:Context?= null
