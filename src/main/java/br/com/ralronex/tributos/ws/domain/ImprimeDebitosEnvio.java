/*
 * Mutable request bean that holds a user key, a registration type code and a general registration
 * number, each with a plain getter and setter that store values as given, without validation or
 * defaults.
 */
package br.com.ralronex.tributos.ws.domain;

public class ImprimeDebitosEnvio {
  private String userKey;
  private Integer tipoCadastro;
  private Long cadastroGeral;

  public String getUserKey() {
    return userKey;
  }

  public void setUserKey(String userKey) {
    this.userKey = userKey;
  }

  public Integer getTipoCadastro() {
    return tipoCadastro;
  }

  public void setTipoCadastro(Integer tipoCadastro) {
    this.tipoCadastro = tipoCadastro;
  }

  public Long getCadastroGeral() {
    return cadastroGeral;
  }

  public void setCadastroGeral(Long cadastroGeral) {
    this.cadastroGeral = cadastroGeral;
  }
}
