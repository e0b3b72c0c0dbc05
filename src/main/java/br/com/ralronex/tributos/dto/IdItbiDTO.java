/*
 * Holds one idItbi value typed as Number, so any numeric subtype is stored and returned as given.
 */
package br.com.ralronex.tributos.dto;

public class IdItbiDTO {

  private Number idItbi;

  public IdItbiDTO() {
  }

  public IdItbiDTO(Number idItbi) {
    this.idItbi = idItbi;
  }

  public Number getIdItbi() {
    return idItbi;
  }

  public void setIdItbi(Number idItbi) {
    this.idItbi = idItbi;
  }
}
