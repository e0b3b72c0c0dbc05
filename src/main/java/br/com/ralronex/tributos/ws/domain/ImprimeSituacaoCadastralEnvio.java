/*
 * Mutable request bean with the same three fields as ImprimeDebitosEnvio plus a person type and a
 * CNPJ/CPF string; the getters and setters store and return values unchanged, so any formatting,
 * range or null checks fall to the code that fills it.
 */
package br.com.ralronex.tributos.ws.domain;

public class ImprimeSituacaoCadastralEnvio {

  private String userKey;
  private Integer tipoCadastro;
  private Long cadastroGeral;
  private String tipoPessoa;
  /**
   * Kept as given: unlike the certidão mapper, nothing here strips non-digit characters.
   */
  private String cnpjCpf;
  
  
  public String getUserKey() {
    return userKey;
  }
  public Integer getTipoCadastro() {
    return tipoCadastro;
  }
  public Long getCadastroGeral() {
    return cadastroGeral;
  }
  public String getTipoPessoa() {
    return tipoPessoa;
  }
  public String getCnpjCpf() {
    return cnpjCpf;
  }
  public void setUserKey(String userKey) {
    this.userKey = userKey;
  }
  public void setTipoCadastro(Integer tipoCadastro) {
    this.tipoCadastro = tipoCadastro;
  }
  public void setCadastroGeral(Long cadastroGeral) {
    this.cadastroGeral = cadastroGeral;
  }
  public void setTipoPessoa(String tipoPessoa) {
    this.tipoPessoa = tipoPessoa;
  }
  public void setCnpjCpf(String cnpjCpf) {
    this.cnpjCpf = cnpjCpf;
  }
  
  
}
