/*
 * Handles the No button of the delete confirmation by closing the dialog, leaving the selection
 * and files untouched.
 */
package com.zenmerex.fastcam.gallery;

import android.content.DialogInterface;

class CancelDeleteListener
  implements DialogInterface.OnClickListener
{
  CancelDeleteListener(GalleryActivity g)
  {
    this.gallery = g;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
  
  final GalleryActivity gallery;
}
