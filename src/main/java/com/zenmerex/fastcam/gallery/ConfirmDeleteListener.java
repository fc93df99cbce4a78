/*
 * Handles the Yes button of the delete confirmation by asking the gallery to start removing the
 * selected sequences.
 */
package com.zenmerex.fastcam.gallery;

import android.content.DialogInterface;

class ConfirmDeleteListener
  implements DialogInterface.OnClickListener
{
  ConfirmDeleteListener(GalleryActivity g)
  {
    this.gallery = g;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.gallery.deleteSelectedSequences();
  }

  final GalleryActivity gallery;
}
