/*
 * Holds one transaction line of a protest confirmation return. JAXB fills each bound field
 * straight from a short-coded attribute of the transaction element and keeps it as raw text, so
 * amounts and dates are not parsed here.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CraConfirmacaoRetornoTransacaoDTO {

    @XmlAttribute(name = "t11")
    private String nossoNumero;

    @XmlAttribute(name = "t13")
    private String numeroTitulo;

    @XmlAttribute(name = "t17")
    private String valorTitulo;

    @XmlAttribute(name = "t24")
    private String tipoIdentificacaoDevedor;

    @XmlAttribute(name = "t25")
    private String numeroIdentificacaoDevedor;

    @XmlAttribute(name = "t31")
    private String codigoCartorio;

    @XmlAttribute(name = "t32")
    private String numeroProtocolo;

    @XmlAttribute(name = "t33")
    private String codigoOcorrencia;

    @XmlAttribute(name = "t34")
    private String dataProtocolo;

    @XmlAttribute(name = "t37")
    private String dataOcorrencia;

    @XmlAttribute(name = "t38")
    private String codigoIrregularidade;

    @XmlAttribute(name = "t47")
    private String codigoIrregularidadeComplementar;

    /**
     * Excluded from XML binding, so it stays null after unmarshalling until other code sets it.
     */
    @XmlTransient
    private String codigoMunicipio;
}
