/*
 * Holds one person's registration record, with document numbers, audit dates and status, plus
 * nested address and contact lists, as a plain serializable bean.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors for every field, and equals, hashCode and toString over all fields,
 * so the nested lists also take part in equality.
 */
@Data
public class PessoaFintelSgoIntegracaoDTO implements Serializable {

    private Long pessoa;
    private String nome;
    private String nomeFantasia;
    private String tipoPessoa;
    private String cnpjCpf;
    private String rg;
    private String orgaoEmissor;
    private String estadoEmissor;
    private LocalDate dataEmissao;
    private String inscricaoEstadual;
    private LocalDate dataAlteracao;
    private LocalDate dataInclusao;
    private String observacao;
    private String usuarioInclusao;
    private String inativo;
    private Long sequenciaEndereco;
    private Long sequenciaContato;
    private List<EnderecoPessoaFintelSgoIntegracaoDTO> enderecos;
    private List<ContatoPessoaFintelSgoIntegracaoDTO> contatos;

}
