/*
 * Holds one comarca block for JAXB, binding fields directly: the CodMun attribute, an hd header,
 * repeated tr transactions and a tl trailer, and it can also be assembled in code through a
 * builder.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's builder on its own leaves only an all-arguments constructor, so the no-argument one is
 * added to let JAXB create instances while unmarshalling.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class CraComarcaDTO {

    @XmlAttribute(name = "CodMun")
    private String codigoMunicipio;

    @XmlElement(name = "hd")
    private CraComarcaHeaderDTO header;

    @XmlElement(name = "tr")
    private List<CraComarcaTransacaoDTO> transacoes;

    @XmlElement(name = "tl")
    private CraComarcaTraillerDTO trailler;
}
