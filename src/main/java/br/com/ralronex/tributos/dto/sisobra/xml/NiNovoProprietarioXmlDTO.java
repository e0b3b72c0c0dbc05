package br.com.ralronex.tributos.dto.sisobra.xml;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * DTO de Novo Proprietario para compor número de inscrição e compor o XML
 */
@Data
public class NiNovoProprietarioXmlDTO {

    /**
     * Número de Inscrição CNPJ do Contribuinte
     */
    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "cnpj")
    private String cnpj;

    /**
     * Número de Inscrição CPF do Contribuinte
     */
    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "cpf")
    private String cpf;

}
