/*
 * Holds one real-estate tax registration record as a plain data carrier, extending CadastroDTO
 * with location and inspection codes, property registry details, land and building areas, frontage
 * measures, mailing address and status. Lombok's @Data generates accessors and toString for every
 * field, while equality is narrowed to the id alone. Most public fields carry an
 * AutoCompleteDetail label. Two private collections, the boletim answers and the exemption list,
 * start empty so callers can add to them without null checks. No method here computes anything:
 * values such as the frontage sum and average are stored, not derived.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ImobiliarioDTO extends CadastroDTO {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImobiliarioDTO.class);

    // Only the id takes part in equals/hashCode
    @EqualsAndHashCode.Include
    public Long id;
    @AutoCompleteDetail(label = "Tipo do Cadastro")
    public Long tipocadastro;
    @AutoCompleteDetail(label = "Código do Cadastro")
    public Long cadastrogeral;
    @AutoCompleteDetail(label = "Inscrição Cadastral")
    public String inscricaocadastral;
    @AutoCompleteDetail(label = "Inscrição Cadastral anterior")
    public String inscricaocadastralanterior;
    @AutoCompleteDetail(label = "Número da quadra de Localização")
    public String quadra_inscricaocadastral;
    @AutoCompleteDetail(label = "Número do lote de Localização")
    public String lote_inscricaocadastral;
    @AutoCompleteDetail(label = "Número do distrito de Localização")
    public String distrito_inscricaocadastral;
    @AutoCompleteDetail(label = "Número do setor de Localização")
    public String setor_inscricaocadastral;
    @AutoCompleteDetail(label = "Número da unidade de Localização")
    public String unidade_inscricaocadastral;
    @AutoCompleteDetail(label = "Número do distrito de fiscalização")
    public String distrito_descr;
    @AutoCompleteDetail(label = "Número do setor de fiscalização")
    public String setor_descr;
    @AutoCompleteDetail(label = "Número da quadra de fiscalização")
    public String quadra_descr;
    @AutoCompleteDetail(label = "Número do lote de fiscalização")
    public String lote_descr;
    @AutoCompleteDetail(label = "Número da unidade de fiscalização")
    public String unidade_descr;
    @AutoCompleteDetail(label = "Código da imobiliária vinculada ao imóvel")
    public Long imobiliaria;
    @AutoCompleteDetail(label = "Código do condomínio")
    public Long condominio;
    @AutoCompleteDetail(label = "Área de terreno do condomínio")
    public Double areaterreno_condominio;
    @AutoCompleteDetail(label = "Área construída do condomínio")
    public Double areaconstruida_condominio;
    @AutoCompleteDetail(label = "Área privativa do condomínio")
    public Double areaprivativa_condominio;
    @AutoCompleteDetail(label = "Área comum do condomínio")
    public Double areacomum_condominio;
    @AutoCompleteDetail(label = "Código do loteamento")
    public Long loteamento;
    @AutoCompleteDetail(label = "Área do lote")
    public Double arealote;
    @AutoCompleteDetail(label = "Profundidade média do lote")
    public Double profundidademedia;
    @AutoCompleteDetail(label = "Área total construída")
    public Double areatotalconstruida;
    @AutoCompleteDetail(label = "Matrícula no registro de imóveis")
    public String matricula;
    @AutoCompleteDetail(label = "Nome do cartório registro de imóveis")
    public String cartorio;
    @AutoCompleteDetail(label = "Data da matrícula no registro de imóveis")
    public String datamatricula;
    @AutoCompleteDetail(label = "Face de quadra")
    public String facequadra;
    @AutoCompleteDetail(label = "Área da unidade construída")
    public Double areaunidadeconstruida;
    @AutoCompleteDetail(label = "Área útil do lote")
    public Double areautillote;
    @AutoCompleteDetail(label = "Área privativa")
    public Double areaprivativa;
    @AutoCompleteDetail(label = "Área comum")
    public Double areacomum;
    @AutoCompleteDetail(label = "Complemento do lote de fiscalização")
    public String complementolote;
    @AutoCompleteDetail(label = "O imóvel é predial (P) ou territorial (T)")
    public String tipoimovel;
    @AutoCompleteDetail(label = "O lote é urbano (U) ou rural (R)")
    public String tipolote;
    @AutoCompleteDetail(label = "Número da quadrícula de localização")
    public String quadricula_inscricaocadastral;
    @AutoCompleteDetail(label = "Número do INCRA")
    public String numeroincra;
    @AutoCompleteDetail(label = "O imóvel está desapropriado")
    public String situacaodesapropriado;
    @AutoCompleteDetail(label = "Número da quadrícula de fiscalização")
    public String quadricula_descri;
    @AutoCompleteDetail(label = "Área total pela inscrição cadastral")
    public Double areatotalinscricao;
    @AutoCompleteDetail(label = "Número de construções do lote")
    public Long quantidadeconstrucoes;
    /**
     * Unlike the other Double fields, which start null, this one starts at 0, so a reader gets
     * zero rather than null when it was never set. It also carries no AutoCompleteDetail label.
     */
    public Double areaverdetotaldesconsiderada = 0d;
    @AutoCompleteDetail(label = "Código da pessoa")
    public Long pessoa;
    @AutoCompleteDetail(label = "Código do logradouro de localização")
    public Long logradouro;
    @AutoCompleteDetail(label = "Número de localização")
    public String numero;
    /**
     * englobado and correspondencialocal are S/N flags stored as Strings rather than booleans, so
     * checks must compare against the letter.
     */
    @AutoCompleteDetail(label = "O cadastro é englobado (S/N)")
    public String englobado;
    @AutoCompleteDetail(label = "Complemento do endereço de localização")
    public String complemento;
    /**
     * Has no AutoCompleteDetail label, unlike its neighbours, and no default, so it is null until
     * set.
     */
    public String suspensoemissao;
    @AutoCompleteDetail(label = "Código da cidade de localização")
    public Long cidade;
    @AutoCompleteDetail(label = "Código do bairro de localização")
    public Long bairro;
    @AutoCompleteDetail(label = "O endereço de correspondência é na localização (S/N)")
    public String correspondencialocal;
    @AutoCompleteDetail(label = "Data de inclusão do cadastro")
    public String datainclusao;
    @AutoCompleteDetail(label = "Data da última alteração do cadastro")
    public String dataalteracao;
    @AutoCompleteDetail(label = "CEP de localização do cadastro")
    public Long cep;
    @AutoCompleteDetail(label = "Código do tipo de cadastro anterior")
    public Long tipocadastroanterior;
    @AutoCompleteDetail(label = "Número do cadastro anterior")
    public Long cadastrogeralanterior;
    @AutoCompleteDetail(label = "Descrição do logradouro de correspondência")
    public String enderecocorrespondencia;
    @AutoCompleteDetail(label = "Número do endereço de correspondência")
    public String numerocorrespondencia;
    @AutoCompleteDetail(label = "Complemento do endereço de correspondência")
    public String complementocorrespondencia;
    @AutoCompleteDetail(label = "Descrição da cidade de correspondência")
    public String cidadeufcorrespondencia;
    @AutoCompleteDetail(label = "CEP de correspondência")
    public String cepcorrespondencia;
    @AutoCompleteDetail(label = "Bairro de correspondência")
    public String bairrocorrespondencia;
    @AutoCompleteDetail(label = "O endereço de correspondência é utilizado na entrega do carnê anual")
    public String enderecoentregacarneanual;
    @AutoCompleteDetail(label = "UF de correspondência")
    public String ufcorrespondencia;
    /**
     * The situation code and its type are separate Long fields that may each be null
     * independently.
     */
    @AutoCompleteDetail(label = "Código da situação atual do cadastro ")
    public Long situacaoimobiliario;
    @AutoCompleteDetail(label = "Tipo da situação atual do cadastro ")
    public Long tiposituacaoimobiliario;
    @AutoCompleteDetail(label = "Tamanho da testada principal ")
    public Double tamanhotestadaprincipal;
    /**
     * Sum and average of frontages are stored values. Changing tamanhotestadaprincipal,
     * tamanhomaiortestada or tamanhomenortestada does not update them, so a caller that edits one
     * must keep the others consistent.
     */
    @AutoCompleteDetail(label = "Soma das testadas de um mesmo cadastro ")
    public Double somatestada;
    @AutoCompleteDetail(label = "Média de valor das testadas de um mesmo cadastro ")
    public Double mediatestadas;
    /**
     * Held as a Long despite its yes/no label, so the meaning of each value is settled outside
     * this class.
     */
    @AutoCompleteDetail(label = "Verifica se o cadastro esta caucionado")
    public Long existecaucao;
    @AutoCompleteDetail(label = "Dimensão da área verde")
    public Double areaverde;
    @AutoCompleteDetail(label = "Dimensão da área verde não considerada")
    public Double areaverdenaoconsiderada;
    @AutoCompleteDetail(label = "Tamanho da maior testada genérica do cadastro")
    public Double tamanhomaiortestada;
    @AutoCompleteDetail(label = "Tamanho da menor testada genérica do cadastro")
    public Double tamanhomenortestada;
    @AutoCompleteDetail(label = "Ano da alíquota progressiva")
    public Long anoaliquotaprogressiva;
    @AutoCompleteDetail(label = "Maior valor do metro quadrado da testada do cadastro no exercício")
    public Double maiorvalormetrotestada;
    @AutoCompleteDetail(label = "Percentual de bonificação do cadastro por pagamento em cota única")
    public Double percentualbonificacao;
    /**
     * Answers are keyed by String and initialised empty, so the getter returns an empty map rather
     * than null unless a setter call replaces it. Putting an existing key overwrites the earlier
     * RespostaDTO, as with any HashMap.
     */
    private Map<String, RespostaDTO> boletim = new HashMap<>();
    /**
     * The exemptions list starts empty and is mutable, keeping insertion order and allowing the
     * same CadastroIsencaoDTO to appear twice.
     */
    private List<CadastroIsencaoDTO> isencoes = new ArrayList<>();
}
