/*
 * JAXB binding for a grouped automatic settlement, mapping each repeated Agrupado element to one
 * values object in list order.
 */
package br.com.ralronex.tributos.dto.fintel;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class BaixaAutomaticaBloquetoAgrupadoFintelDTO {
  @XmlElement(name = "Agrupado")
  private List<BaixaAutomaticaBloquetoValoresFintelDTO> agrupados;
}
