/*
 * Holds a report's dataset plus a mutable map of string parameters; callers start with of and add
 * parameters through chained withParam calls.
 */
package br.com.ralronex.core.common.dto.reports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.ToString;

@ToString
public class ReportParams {

  private final Map<String, String> params ;
  private final List<?> dataset;

  public ReportParams(List<?> dataset) {
    this.params = new HashMap<>();
    this.dataset = dataset;
  }

  public List<?> getDataset() {
    return this.dataset;
  }

  public Map<String, String> getParams() {
    return this.params;
  }

  /**
   * Adds or overwrites the entry for key and returns this same instance, so calls can be chained.
   */
  public ReportParams withParam(String key, String value) {
    this.params.put(key, value);
    return this;
  }



  public static ReportParams of(List<?> dataset) {
    return new ReportParams(dataset);
  }
}
