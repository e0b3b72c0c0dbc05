/*
 * Carries the attributes of one property registration record as a data object. The class
 * annotation names a table, and each field annotation gives the display label for its value.
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString, so the field names
 * and types make up the whole API.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates accessors for every non-static field here, including the public ones, so those
 * fields can be read either directly or through getters.
 */
@Data
@AutoCompleteDetail(table = "tribcadastroimobiliario")
public class CampoCadastroImobiliarioDTO {
    @AutoCompleteDetail(label = "Matrícula")
    private String matricula;

    /**
     * LocalDate holds only the calendar date, with no time or zone.
     */
    @AutoCompleteDetail(label = "Data Matrícula")
    private LocalDate dataMatricula;

    @AutoCompleteDetail(label = "Folha")
    private String folha;

    @AutoCompleteDetail(label = "Face Quadra")
    private String faceQuadra;

    /**
     * BigDecimal keeps areas and depths as exact decimals. Its equals also compares scale, so 10.0
     * and 10.00 differ, and two DTOs that differ only that way are unequal under the generated
     * equals.
     */
    @AutoCompleteDetail(label = "Área Lote")
    private BigDecimal areaLote;

    @AutoCompleteDetail(label = "Área Total Construída")
    private BigDecimal areaTotalConstruida;

    @AutoCompleteDetail(label = "Profundidade Média")
    private BigDecimal profundidadeMedia;

    @AutoCompleteDetail(label = "Área Unidade Construída")
    private BigDecimal areaUnidadeConstruida;

    @AutoCompleteDetail(label = "Tipo do Imóvel")
    private String tipoImovel;

    @AutoCompleteDetail(label = "Código da inscrição cadastral")
    private String inscricaoCadastral;

    /**
     * Generated accessors keep the underscores, e.g. getQuadricula_descri(), so renaming a field
     * also renames its getter and setter.
     */
    @AutoCompleteDetail(label = "Número da quadrícula de localiza\u00e7\u00e3o")
    private String quadricula_descri;

    /**
     * These location parts are strings, so a code with leading zeros such as 007 keeps them.
     */
    @AutoCompleteDetail(label = "Número do distrito de localização")
    private String distrito_inscricaocadastral;

    @AutoCompleteDetail(label = "Número do setor de localização")
    private String setor_inscricaocadastral;

    @AutoCompleteDetail(label = "Número da quadra de localiza\u00e7\u00e3o")
    private String quadra_inscricaocadastral;

    @AutoCompleteDetail(label = "Número do lote de localização")
    private String lote_inscricaocadastral;

    @AutoCompleteDetail(label = "Número da unidade de localização")
    private String unidade_inscricaocadastral;

    /**
     * Long wrappers can hold null for an absent link, where a primitive long would read as 0.
     */
    @AutoCompleteDetail(label = "Código do loteamento")
    public Long loteamento;

    @AutoCompleteDetail(label = "Código do condomínio")
    public Long condominio;

    @AutoCompleteDetail(label = "Área de terreno do condomínio")
    public BigDecimal areaterreno_condominio;

    @AutoCompleteDetail(label = "Área construída do condomínio")
    public BigDecimal areaconstruida_condominio;

    @AutoCompleteDetail(label = "Área privativa do condomínio")
    public BigDecimal areaprivativa_condominio;

    @AutoCompleteDetail(label = "Área comum do condomínio")
    public BigDecimal areacomum_condominio;

    @AutoCompleteDetail(label = "Código da imobiliária vinculada ao imóvel")
    public Long imobiliaria;
}
