/*
 * Jackson data object for one partner entry in a JSON payload, mapping its snake_case keys onto
 * fields with accessors generated by Lombok. Two derived getters are excluded from serialization:
 * one picks a single tax document and the other classifies the person from it.
 */
package br.com.ralronex.tributos.dto.laudomaringa;

import br.com.ralronex.gateway.enums.TipoPessoa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class LaudoMaringaResponseSocioItem {
  private Long id;

  @JsonProperty("id_socio")
  private Long idSocio;

  @JsonProperty("cod_endereco")
  private Long logradouro;

  @JsonProperty("endereco")
  private String logradouroDescricao;

  @JsonProperty("bairro")
  private String bairro;

  @JsonProperty("num")
  private String numero;

  @JsonProperty("cep")
  private String cep;

  @JsonProperty("complemento")
  private String complemento;

  @JsonProperty("cnpj")
  private String cnpj;

  @JsonProperty("cpf")
  private String cpf;

  @JsonProperty("rg")
  private String rg;

  @JsonProperty("nome")
  private String nome;

  @JsonProperty("telefone")
  private String telefone;



  @JsonIgnore
  public String getCnpjCpf() {
    // A non-blank CNPJ takes precedence over the CPF, even when both are filled.
    String cnpjCpf = (StringUtils.isNotBlank(cnpj) ? cnpj : cpf);

    // Strips every non-digit, so "12.345.678/0001-90" becomes "12345678000190"; yields null when
    // both documents are blank.
    return StringUtils.isNotBlank(cnpjCpf) ? cnpjCpf.replaceAll("[^0-9]+", "") : null;
  }

  @JsonIgnore
  public String getTipoPessoa() {
    // Only a non-blank CNPJ yields the legal-person type; otherwise the natural-person type is
    // returned, including when CPF is also blank.
    return StringUtils.isNotBlank(cnpj) ? TipoPessoa.JURIDICA.getTipo() : TipoPessoa.FISICA.getTipo();
  }
}
