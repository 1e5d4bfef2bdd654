package net.jaldafen.bonappmenu;

import android.content.DialogInterface;

class ActivityMiaLista$DialogAlert$2 implements DialogInterface.OnClickListener
{
  final ActivityMiaLista.DialogAlert dialogAlert;

  ActivityMiaLista$DialogAlert$2(ActivityMiaLista.DialogAlert alert) {
    this.dialogAlert = alert;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
