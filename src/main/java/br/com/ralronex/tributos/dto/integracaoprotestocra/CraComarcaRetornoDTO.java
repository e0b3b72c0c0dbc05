/*
 * Binds a comarca-level reply through JAXB fields, keeping every value, dates and totals included,
 * as plain text, and reports through isRegistrosOk whether the reply code is 0000.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CraComarcaRetornoDTO {

    @XmlAttribute(name = "CodMun")
    private String codigoMunicipio;

    @XmlElement(name = "datahora")
    private String dataHora;

    @XmlElement(name = "dataoperacao")
    private String dataOperacao;

    /**
     * Elements without a name take the field name, so these map the registro, codigo and
     * ocorrencia elements.
     */
    @XmlElement
    private String registro;

    @XmlElement
    private String codigo;

    @XmlElement
    private String ocorrencia;

    @XmlElement(name = "total_registros")
    private String totalRegistros;

    /**
     * True only for the exact text 0000; a null code, "0001" or a padded " 0000" all give false.
     */
    public boolean isRegistrosOk() {
        return Objects.nonNull(codigo) && "0000".equals(codigo);
    }

}
