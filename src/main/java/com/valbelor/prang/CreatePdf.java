/*
 * Holds a Context field and declares no methods.
 */
package com.valbelor.prang;

import android.content.Context;

public class CreatePdf {

Context mContext;


}
