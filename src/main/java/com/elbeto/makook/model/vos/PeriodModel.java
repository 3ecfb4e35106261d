package com.elbeto.makook.model.vos;

import java.util.HashMap;
import java.util.Map;

/**
 * One period of a theme.xml theme: its from and to times of day ("HH:mm") and its background,
 * whose "type" (ThemeModel.TYPE_IMG or TYPE_COLOR) and "value" ThemeModel fills.
 */
public class PeriodModel {

  public Map<String, String> bg = new HashMap<String, String>();
  private String from;
  private String to;
  private int id;

  public PeriodModel(String from, String to, int id) {
    this.from = from;
    this.to = to;
    this.id = id;
  }

  public String getFrom() {
    return from;
  }

  public String getTo() {
    return to;
  }

  public int getId() {
    return id;
  }
}
