/*
 * Mutable serializable bean holding one project record, its builder's contact data and nested
 * item, debit and document lists; Lombok generates accessors, toString and field-wise equals and
 * hashCode.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Generated equals and hashCode include all three lists, so instances match only when those lists
 * hold equal elements in the same order.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ProjetoFintelSgoIntegracaoDTO implements Serializable {
    /**
     * Numeric fields are boxed Long and stay null until set, so unboxing them unchecked throws
     * NullPointerException.
     */
    private Long entidade;
    private Long exercicioProjeto;
    private Long projeto;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long tipoProjeto;
    private LocalDate data;
    private Long situacao;
    private String aprovado;
    private Long exercicioProtocolo;
    private Long idProcesso;
    private Long projetoSubstituido;
    private Long exercicioProjetoSubstituido;
    private Long idProcessoIsencao;
    private Long exercicioProtocoloIsencao;
    private Long isencao;
    private String tipoPessoaConstrutor;
    private Long construtor;
    private String nomeConstrutor;
    private String cnpjCpf;
    private String sigla;
    private String descrLogradouro;
    private String numero;
    private String complemento;
    private String bairroDescr;
    private Long cep;
    private String cidade;
    private String unidadeFederacao;
    private String telefoneResidencial;

    /**
     * Serializing this object also serializes these lists, which then must hold Serializable
     * elements.
     */
    private List<ProjetoItemFintelSgoIntegracaoDTO> itens;
    private List<ProjetoDebitoFintelSgoIntegracaoDTO> debitos;
    private List<ProjetoDocumentoFintelSgoIntegracaoDTO> documentos;
}
