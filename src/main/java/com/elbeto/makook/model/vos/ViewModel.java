/*
 * Serializable item pairing a type, a widget id and an AppModel. Serializing it also writes the
 * AppModel, including its icon bytes.
 */
package com.elbeto.makook.model.vos;

import java.io.Serializable;

public class ViewModel implements Serializable{

  private static final long serialVersionUID = 1L;

  public ViewModel(int type, int appWidgetId, AppModel app) {
    _type = type;
    this.appWidgetId = appWidgetId;
    _app = app;
  }

  public int _type;
  public AppModel _app;
  public int appWidgetId;
  public long id;
}
