/*
 * Wraps a CPF/CNPJ pair in a dono_da_obra element; Lombok equals and hashCode ignore fields
 * inherited from ResponsavelExecObraXmlDTO.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class DonoObraXmlDTO extends ResponsavelExecObraXmlDTO{
    
    @JacksonXmlProperty(localName = "dono_da_obra")
    private ElementoCnpjAndCpfXmlDTO cnpjAndCpf;

}
