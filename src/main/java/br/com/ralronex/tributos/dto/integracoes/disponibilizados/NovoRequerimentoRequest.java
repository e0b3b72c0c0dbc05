/*
 * Read-only contract for a new requerimento: registration identifiers, name and cnpjCpf, address
 * parts, email and celular, the requerimento type and a list of observations.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados;

import java.util.List;

public interface NovoRequerimentoRequest {

    Long getTipoCadastro();

    Long getCadastroGeral();

    String getCnpjCpf();

    String getNome();

    String getTipoLogradouro();

    String getLogradouro();

    String getBairro();

    String getNumero();

    String getComplemento();

    String getCidade();

    String getUf();

    String getCep();

    String getEmail();

    String getCelular();

    String getTipoRequerimento();

    List<String> getObservacoes();

}
