/*
 * Root of a consulta reply, which JAXB fills by field with a nested titulo and an ocorrencia text
 * whose presence signals an error.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@XmlRootElement(name = "consulta")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRetornoConsultaDTO {

    @XmlElement(name = "titulo")
    private CraRetornoConsultaTituloDTO titulo;

    private String ocorrencia;

    /**
     * True when ocorrencia is non-null and non-empty, so even a string of spaces counts as an
     * error. JsonIgnore keeps this derived flag out of Jackson output.
     */
    @JsonIgnore
    public boolean isRetornoErro() {
        return StringUtils.isNotEmpty(ocorrencia);
    }

}
