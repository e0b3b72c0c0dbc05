package br.com.ralronex.tributos.dto.sisobra.xml;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * DTO de informações do Habite-se para compor o XML
 */
@Data
public class InfHabiteseXmlDTO {

    /**
     * Written as the Id attribute of the enclosing element, not as a child element.
     */
    @JacksonXmlProperty(localName = "Id", isAttribute = true)
    private String id;

    /**
     * Número do documento do Habite-se (p. ex.: nº da Certidão, Certificado, Declaração etc.)
     */
    @JacksonXmlProperty(localName = "numeroHabitese")
    private String numeroHabitese;

    /**
     * Left out of the XML when null; the same applies to dataFinalObra and observacao below.
     */
    @JacksonXmlProperty(localName = "dataHabitese")
    @JsonInclude(NON_NULL)
    private String dataHabitese;

    @JacksonXmlProperty(localName = "dataFinalObra")
    @JsonInclude(NON_NULL)
    private String dataFinalObra;

    /**
     * Tipo de Documento do Habite-se
     */
    @JacksonXmlProperty(localName = "tipoHabitese")
    private String tipoHabitese;

    @JacksonXmlProperty(localName = "observacao")
    @JsonInclude(NON_NULL)
    private String observacao;

    /**
     * Unidade de Medida Utilizada no Habite-se
     */
    @JacksonXmlProperty(localName = "unidadeMedida")
    private String unidadeMedida;

    /**
     * Valor área da unidade de medida.
     */
    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "valorUnidadeMedida")
    private Long valorUnidadeMedida;

    /**
     * Área da obra conforme o tipo de habite-se
     */
    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "area")
    private AreaItemXmlDTO area;

    @JacksonXmlProperty(localName = "numeroAlvara")
    private String numeroAlvara;

    @JacksonXmlProperty(localName = "dataAlvara")
    private String dataAlvara;

    /**
     * Omitted when null; when present, cnpj and cpf inside it are each written only if non-null.
     */
    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "niNovoProprietario")
    private NiNovoProprietarioXmlDTO niNovoProprietario;

}
