/*
 * Lombok data holder for a correspondence address. Street, neighbourhood and city each appear as a
 * numeric reference and a text description, with no logic of its own.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;

import lombok.Data;

@Data
public class EnderecoCorrespondenciaDTO {

    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private TipoEnderecoCorrespondencia tipoEnderecoCorrespondencia;
    private String cep;
    /**
     * Nothing here keeps the numeric reference and its description consistent with each other.
     */
    private Long logradouro;
    private String logradouroDescricao;
    private Long bairro;
    private String bairroDescricao;
    private Long cidade;
    private String cidadeDescricao;
    private String numero;
    private String complemento;
    private String unidadeFederacao;
    private Long pessoa;
    private Long codigoIbge;
}
