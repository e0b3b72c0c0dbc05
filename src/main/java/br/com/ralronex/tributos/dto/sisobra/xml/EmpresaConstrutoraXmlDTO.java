/*
 * Wraps a CPF/CNPJ pair in an empresa_construtora element; Lombok equals and hashCode skip fields
 * inherited from ResponsavelExecObraXmlDTO.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class EmpresaConstrutoraXmlDTO extends ResponsavelExecObraXmlDTO {
    
    @JacksonXmlProperty(localName = "empresa_construtora")
    private ElementoCnpjAndCpfXmlDTO cnpjAndCpf;

}
