/*
 * Maps one comarca block of an XML document for JAXB, binding fields directly: the CodMun
 * attribute, an hd header, repeated tr confirmation or return transactions and a tl trailer.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CraComarcaConfirmacaoRetornoDTO {

    @XmlAttribute(name = "CodMun")
    private String codigoMunicipio;

    @XmlElement(name = "hd")
    private CraComarcaHeaderDTO header;

    /**
     * Each tr element in the block becomes one list entry, kept in document order.
     */
    @XmlElement(name = "tr")
    private List<CraConfirmacaoRetornoTransacaoDTO> transacoes;

    @XmlElement(name = "tl")
    private CraComarcaTraillerDTO trailler;

}
