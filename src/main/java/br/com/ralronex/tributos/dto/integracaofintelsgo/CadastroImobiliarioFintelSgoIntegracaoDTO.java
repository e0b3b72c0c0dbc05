/*
 * Carries one property registration record as a flat set of owner, address, registration-number,
 * lot and area fields, plus five nested lists of child records. It holds data only, with no logic
 * or validation. Lombok generates all accessors, so callers fill it through setters and read it
 * through getters.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class CadastroImobiliarioFintelSgoIntegracaoDTO implements Serializable {

    private Long tipoCadastro;
    private Long cadastroGeral;
    /**
     * Flag-like values such as this and the suspension, deletion and grouping fields below are
     * kept as raw strings and are not checked against any set of allowed values.
     */
    private String tipoOperacao;
    private Long pessoa;
    private String nome;
    private String tipoPessoa;
    private String cnpjCpf;
    private String complemento;
    private String codigoSistemaAnterior;
    private String suspensaoEmissao;
    private String exclusaoLogica;
    private String englobado;
    /**
     * LocalDate stores only a calendar date, so any time of day or zone from the source is not
     * kept.
     */
    private LocalDate dataInclusao;
    private LocalDate dataAlteracao;

    private Long logradouro;
    private String tipoLogradouro;
    private String descLogradouro;
    private String numero;
    private Long bairro;
    private String cep;
    private String descCidade;
    private String descBairro;

    private String inscricaoCadastral;
    private String inscricaoCadastralAnterior;
    private Long trechoInscricaoCadastral;
    private String quadraInscricaoCadastral;
    private String loteInscricaoCadastral;
    private String distritoInscricaoCadastral;
    private String setorInscricaoCadastral;
    private String unidadeInscricaoCadastral;

    private String distritoDescr;
    private String descDistrito;
    private String setorDescr;
    private String trechoDescr;
    private String quadraDescr;
    private String loteDescr;
    private String unidadeDescr;

    private Long imobiliaria;
    private Long condominio;
    private String descCondominio;
    private Long loteamento;
    private String descLoteamento;
    private String tipoImovel;
    private BigDecimal anoAliquotaProgressiva;
    private BigDecimal areaLote;
    private BigDecimal profundidadeMedia;
    private BigDecimal areaTotalConstruida;
    private String limiteCercaMuro;
    private String imovelProprio;
    private String matricula;
    private String cartorio;
    private LocalDate dataMatricula;
    private String livro;
    private String folha;
    private String faceQuadra;
    private String caucionado;
    /**
     * Coordinates stay as text and are never parsed into numbers here.
     */
    private String latitude;
    private String longitude;

    private BigDecimal areaUtilLote;
    private BigDecimal areaPrivativa;
    private BigDecimal areaComum;
    private String complementoLote;
    private Long codIsencao;
    private String descIsencao;
    private Long patrimonio;
    private BigDecimal areaVerde;
    private Long situacaoLote;

    /**
     * Every list stays null until it is set. Callers must treat a null list and an empty list as
     * two separate cases.
     */
    private List<ImobiliarioProprietarioFintelSgoIntegracaoDTO> proprietarios;
    private List<ImobiliarioTerrenoFintelSgoIntegracaoDTO> terrenos;
    private List<ImobiliarioSegmentoFintelSgoIntegracaoDTO> segmentos;
    private List<ImobiliarioAreaVerdeFintelSgoIntegracaoDTO> areasVerdes;
    private List<ImobiliarioTestadaFintelSgoIntegracaoDTO> testadas;
}
