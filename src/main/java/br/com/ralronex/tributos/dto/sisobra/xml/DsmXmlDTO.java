/*
 * Outer XML wrapper whose single child element, infDsm, carries an InfDsmXmlDTO.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class DsmXmlDTO{

    @JacksonXmlProperty(localName = "infDsm")
    private InfDsmXmlDTO InfDsm;
    
}
