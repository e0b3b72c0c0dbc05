/*
 * JAXB maps each devedor element in a titulo's devedores list, field by field, into name, document
 * and address strings.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "devedor")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRetornoConsultaDevedorDTO {

    private String nome;

    private String documento;

    private String endereco;

}
