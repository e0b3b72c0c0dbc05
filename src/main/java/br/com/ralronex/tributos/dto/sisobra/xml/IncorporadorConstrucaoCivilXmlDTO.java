/*
 * Wraps a CPF/CNPJ pair in an incorporador_construcao_civil element; since callSuper is false,
 * equals and hashCode ignore ResponsavelExecObraXmlDTO fields.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class IncorporadorConstrucaoCivilXmlDTO extends ResponsavelExecObraXmlDTO {
    
    @JacksonXmlProperty(localName = "incorporador_construcao_civil")
    private ElementoCnpjAndCpfXmlDTO cnpjAndCpf;
    
}
