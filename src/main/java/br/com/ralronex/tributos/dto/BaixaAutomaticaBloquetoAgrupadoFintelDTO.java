/*
 * JAXB-mapped wrapper that holds one child Agrupado element with the grouped values.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.dto.fintel.BaixaAutomaticaBloquetoValoresFintelDTO;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@Getter
@Setter
@ToString
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class BaixaAutomaticaBloquetoAgrupadoFintelDTO {

	/**
	 * With field access, this field is read and written as the child element named Agrupado.
	 */
	@XmlElement(name = "Agrupado")
    private BaixaAutomaticaBloquetoValoresFintelDTO agrupado;

}
